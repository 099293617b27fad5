/*
 * Shows and edits the signed-in user's profile. initView fills the rows at once from the cached
 * profile, then initData's loadProfile fetches the cloud's copy and show redraws every row from
 * it. Tapping name, age or location calls edit, whose dialog passes a single changed key to save.
 * Once the cloud accepts the change, the profile is fetched again and a RefreshEvent is posted.
 * ButterKnife.bind runs in initView and its Unbinder is released in onDestroy.
 */
package me.welvelor.hummingbird.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * The user's own page: the profile from the cloud (name, age and location, each edited in a
 * dialog and saved back; the account's phone number or e-mail, which opens its change) and the
 * linked third-party accounts, under a header in the skin's picture.
 */
public class PersonalCenterActivity extends BaseActivity {
    private static final String TAG = "PersonalCenterActivity";

    /**
     * show uses these views, and it runs only after ButterKnife.bind in initView. The six
     * img_bind_* icons follow the order in which show's loop maps them to types 1 to 6.
     */
    ImageView img_bind_qq;
    ImageView img_bind_wechat;
    ImageView img_bind_sina;
    ImageView img_bind_twitter;
    ImageView img_bind_google;
    ImageView img_bind_facebook;
    TextView tv_status;
    TextView tv_user_location;
    AppBarLayout appBarLayout;
    ImageView user_center_bind_line;

    private Unbinder unbinder;
    private HekrUserAction hekrUserAction;
    /**
     * Holds the bean last passed to show. onClick reads the current values from it to prefill the
     * edit dialogs.
     */
    private ProfileBean profile;

    @Override
    public int bindLayout() {
        return R.layout.activity_personal_center;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        // Binding has to come before setUserCenterBg and show, because both use the bound views.
        unbinder = ButterKnife.bind(this);
        SkinHelper.setUserCenterBg(this, appBarLayout);
        // The cached profile fills the rows straight away. loadProfile in initData later replaces
        // it with the cloud's copy.
        show(hekrUserAction.getUserCache());
    }

    @Override
    public void setListeners() {
        ((Toolbar) findViewById(R.id.toolbar_user_center)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_user_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account text currently shown (the phone number, or else the e-mail) goes to
                // ChangeAccountActivity under USER_MESS.
                startActivity(new Intent(PersonalCenterActivity.this, ChangeAccountActivity.class).putExtra(VerifyAlertDialog.USER_MESS, ((TextView) v).getText().toString()));
            }
        });
    }

    @Override
    public void initData() {
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy releases the view references bound in initView.
        unbinder.unbind();
        super.onDestroy();
    }

    /** The name, age and location rows: each opens its editing. */
    public void onClick(View view) {
        // Any other view id falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.tv_user_name:
                edit("lastName", R.string.user_name, profile.getLastName(), InputType.TYPE_CLASS_TEXT);
                break;
            case R.id.tv_user_age:
                // A null age is edited as an empty string, and the field uses the number keyboard.
                edit("age", R.string.user_age, profile.getAge() == null ? "" : String.valueOf(profile.getAge()), InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.tv_user_location:
                edit("location", R.string.user_location, profile.getLocation(), InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    private void loadProfile() {
        // If the fetch fails, the rows keep what they already show: the cached profile or the last
        // one loaded.
        hekrUserAction.getProfile(this, TAG, new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean profileBean) {
                show(profileBean);
            }

            @Override
            public void getProfileFail(int errorCode) {
            }
        });
    }

    private void show(ProfileBean profileBean) {
        profile = profileBean;
        ((TextView) findViewById(R.id.tv_user_name)).setText(profile.getLastName());
        ((TextView) findViewById(R.id.tv_user_age)).setText(profile.getAge() == null ? "" : String.valueOf(profile.getAge()));
        tv_user_location.setText(profile.getLocation());
        ((TextView) findViewById(R.id.tv_user_account)).setText(TextUtils.isEmpty(profile.getPhoneNumber()) ? profile.getEmail() : profile.getPhoneNumber());
        // The icons in the settings' order of types: "1" QQ ... "6" Facebook.
        ImageView[] icons = {img_bind_qq, img_bind_wechat, img_bind_sina, img_bind_twitter, img_bind_google, img_bind_facebook};
        int bound = 0;
        for (int i = 0; i < icons.length; i++) {
            // Each icon stands for the type equal to its index plus one. For example, icons[2]
            // (Sina) is lit when getOauth() contains "3".
            boolean on = profile.getOauth() != null && profile.getOauth().contains(String.valueOf(i + 1));
            // Linked accounts are drawn fully opaque; unlinked ones are drawn at 0.3 alpha.
            icons[i].setAlpha(on ? 1f : 0.3f);
            bound += on ? 1 : 0;
        }
        // With nothing linked the text is user_bind_none. Otherwise the count goes into
        // user_bind_status; for example, QQ and Google linked gives 2.
        tv_status.setText(bound == 0 ? getString(R.string.user_bind_none) : getString(R.string.user_bind_status, bound));
    }

    /** Edits one field of the profile in a dialog and saves it to the cloud. */
    private void edit(final String key, int title, String value, int inputType) {
        View view = getLayoutInflater().inflate(R.layout.dialog_edit, null);
        final EditText text = (EditText) view.findViewById(R.id.et_dialog);
        text.setInputType(inputType);
        text.setText(value);
        new AlertDialog.Builder(this).setTitle(title).setView(view)
                .setNegativeButton(R.string.negative_button, null)
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String typed = text.getText().toString().trim();
                        // Text fields are saved exactly as typed after trimming, even when empty.
                        // Only the one changed key is sent.
                        if (!"age".equals(key)) {
                            save(new JSONObject().fluentPut(key, typed));
                        } else if (typed.matches("\\d{1,3}")) {
                            save(new JSONObject().fluentPut(key, Integer.valueOf(typed)));
                        }
                    }
                }).show();
    }

    private void save(JSONObject changes) {
        // The progress indicator stays up until either the success or the failure answer arrives.
        showProgress();
        hekrUserAction.setProfile(this, TAG, changes, new HekrUser.SetProfileListener() {
            @Override
            public void setProfileSuccess() {
                dismissProgress();
                // Reloading makes the rows show the values as the cloud stored them, not the typed
                // text.
                loadProfile();
                // The side menu shows the name too.
                EventBus.getDefault().post(new RefreshEvent(2));
            }

            @Override
            public void setProfileFail(int errorCode) {
                dismissProgress();
                // On failure the rows still show the old values.
                showToast(R.string.user_edit_fail);
            }
        });
    }
}
