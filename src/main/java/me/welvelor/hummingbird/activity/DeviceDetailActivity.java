/*
 * Shows one device passed in the intent and lets the user rename it, move it to another Wi-Fi,
 * copy its MAC and see who it is authorized to. Each change dialog calls the user action or
 * ChangeBindUtil with the device's devTid and ctrlKey. On success the DeviceBean is updated and
 * changed() sets the result, so the caller reloads. The grantee list is fetched once in initData
 * into a list the adapter holds, and ChangeBindUtil is stopped in onDestroy.
 */
package me.welvelor.hummingbird.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.AuthAdapter;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.ChangeBindUtil;
import me.welvelor.hummingbird.util.ResultCode;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.SkipExtra;

/**
 * A device's details ({@link SkipExtra#EXTRA_DEVICE}): its name (renamed here), information, a
 * move to another Wi-Fi through {@link ChangeBindUtil}, its MAC (copied on a tap) and the users it
 * is authorized to. After a rename or a Wi-Fi change it answers
 * {@link ResultCode.DeviceDetail#RESPONSE_RENAME_DEVICE_OR_CHANGE_WIFI}, with the new name in
 * {@link SkipExtra#EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI}.
 */
public class DeviceDetailActivity extends BaseActivity {
    /**
     * Passed with each request this screen makes.
     */
    private static final String TAG = "DeviceDetailActivity";

    ImageView modify_name_image;
    ImageView auth_image;
    ImageView imageView8;
    ImageView device_information_image;
    ImageView router_image;
    RelativeLayout layout_mac;
    ImageView mac_img;
    TextView tv_mac;

    private Unbinder unbinder;
    /**
     * The device from the intent; a rename updates it, so showName and the result carry the new
     * name.
     */
    private DeviceBean device;
    private ChangeBindUtil changeBindUtil;
    private HekrUserAction hekrUserAction;
    /**
     * The adapter is built on this same list, so the list is only cleared and refilled, never
     * replaced.
     */
    private final List<OAuthListBean> grantees = new ArrayList<>();
    private AuthAdapter authAdapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_device_detail;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Must be present, because initView and every listener dereference device.
        device = (DeviceBean) intent.getSerializableExtra(SkipExtra.EXTRA_DEVICE);
        hekrUserAction = HekrUserAction.getInstance(this);
        changeBindUtil = new ChangeBindUtil(this);
    }

    @Override
    public void initView() {
        // The Unbinder is kept so onDestroy can release the binding.
        unbinder = ButterKnife.bind(this);
        SkinHelper.setDeviceDetailBg(this, (AppBarLayout) findViewById(R.id.app_bar_detail), null, null, null, null, null, null);
        showName();
        // The MAC row is hidden when the device reports no MAC, so the copy tap never runs on an
        // empty value.
        layout_mac.setVisibility(TextUtils.isEmpty(device.getMac()) ? View.GONE : View.VISIBLE);
        tv_mac.setText(device.getMac());
        // Shows grantees, which stays empty until initData's request answers.
        authAdapter = new AuthAdapter(grantees, this);
        ((ListView) findViewById(R.id.lv_auth)).setAdapter(authAdapter);
    }

    @Override
    public void setListeners() {
        ((Toolbar) findViewById(R.id.toolbar_detail)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes with whatever result changed() last set, or RESULT_CANCELED if
                // nothing changed.
                finish();
            }
        });
        findViewById(R.id.layout_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename();
            }
        });
        findViewById(R.id.layout_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the cid name when the product name is empty.
                String product = TextUtils.isEmpty(device.getProductName()) ? device.getCidName() : device.getProductName();
                new AlertDialog.Builder(DeviceDetailActivity.this).setTitle(R.string.detail_info)
                        .setMessage(getString(R.string.detail_info_text, device.getDevTid(), product,
                                getString(device.isOnline() ? R.string.adapter_online : R.string.adapter_offline)))
                        .setPositiveButton(R.string.positive_button, null).show();
            }
        });
        findViewById(R.id.layout_router).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWifi();
            }
        });
        layout_mac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the MAC on the clipboard under the label "MAC", and the toast confirms it.
                clipboard.setPrimaryClip(ClipData.newPlainText("MAC", device.getMac()));
                showToast(R.string.detail_mac_copied);
            }
        });
    }

    @Override
    public void initData() {
        // Loads the grantees once per creation; on failure the list stays empty and a toast
        // reports it.
        hekrUserAction.getOAuthList(this, TAG, device.getDevTid(), device.getCtrlKey(), new HekrUser.GetOAuthListListener() {
            @Override
            public void getOAuthListSuccess(List<OAuthListBean> list) {
                // Clearing first keeps a repeated success from duplicating rows.
                grantees.clear();
                grantees.addAll(list);
                authAdapter.notifyDataSetChanged();
            }

            @Override
            public void getOAuthListFail(int errorCode) {
                showToast(R.string.detail_auth_fail);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // changeBindUtil is stopped and the view binding released before super tears the activity
        // down.
        changeBindUtil.stop();
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Writes the name into both the header and the name row, so the two agree after a rename.
     */
    private void showName() {
        ((TextView) findViewById(R.id.tv_device_name)).setText(device.getName());
        ((TextView) findViewById(R.id.tv_name_value)).setText(device.getName());
    }

    /** The detail's answer: the device has changed (its name is given back). */
    private void changed() {
        // Called after each change, and the last call wins. Rename and Wi-Fi share one result
        // code, so the caller learns only that something changed, plus the current name.
        setResult(ResultCode.DeviceDetail.RESPONSE_RENAME_DEVICE_OR_CHANGE_WIFI,
                new Intent().putExtra(SkipExtra.EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI, device.getName()));
    }

    private void rename() {
        View view = getLayoutInflater().inflate(R.layout.dialog_edit, null);
        final EditText name = (EditText) view.findViewById(R.id.et_dialog);
        name.setText(device.getName());
        new AlertDialog.Builder(this).setTitle(R.string.detail_rename).setView(view)
                .setNegativeButton(R.string.negative_button, null)
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed; an empty or all-space name closes the dialog without sending a
                        // request.
                        final String newName = name.getText().toString().trim();
                        if (TextUtils.isEmpty(newName)) {
                            return;
                        }
                        // The progress stays up until one of the two callbacks dismisses it.
                        showProgress();
                        hekrUserAction.renameDevice(DeviceDetailActivity.this, TAG, device.getDevTid(), device.getCtrlKey(), newName,
                                new HekrUser.RenameDeviceListener() {
                                    @Override
                                    public void renameSuccess() {
                                        dismissProgress();
                                        // The bean changes only after the server accepts the name;
                                        // then the screen and the result are refreshed from it.
                                        device.setName(newName);
                                        showName();
                                        changed();
                                    }

                                    @Override
                                    public void renameFail(int errorCode) {
                                        // On failure the bean and the result stay as they were.
                                        dismissProgress();
                                        showToast(R.string.detail_rename_fail);
                                    }
                                });
                    }
                }).show();
    }

    /**
     * Asks for the Wi-Fi's name and password and has the device move to it; the device's answer (or
     * none within ChangeBindUtil's time) is told.
     */
    private void changeWifi() {
        View view = getLayoutInflater().inflate(R.layout.dialog_wifi, null);
        final EditText ssid = (EditText) view.findViewById(R.id.et_ssid);
        final EditText password = (EditText) view.findViewById(R.id.et_wifi_password);
        new AlertDialog.Builder(this).setTitle(R.string.detail_router).setView(view)
                .setNegativeButton(R.string.negative_button, null)
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The SSID and password are used as typed, without trimming, since spaces
                        // can belong to them.
                        final String wifi = ssid.getText().toString();
                        showProgress();
                        // Arguments go as ctrlKey, devTid, password, then SSID; both callbacks
                        // receive a ctrlKey.
                        changeBindUtil.add(device.getCtrlKey(), device.getDevTid(), password.getText().toString(), wifi,
                                new ChangeBindUtil.ChangeWifiCallback() {
                                    @Override
                                    public void onSuccess(String ctrlKey) {
                                        // Success also sets the result, so the caller reloads even
                                        // though the name is unchanged.
                                        dismissProgress();
                                        showToast(getString(R.string.detail_wifi_success, wifi));
                                        changed();
                                    }

                                    @Override
                                    public void onFail(String ctrlKey, int type) {
                                        dismissProgress();
                                        // Chooses the message by type: SSID error, password error,
                                        // -1 for no answer in time, and anything else as a general
                                        // failure. For example, type -1 shows detail_wifi_timeout.
                                        showToast(type == ChangeBindUtil.TYPE_SSID_ERROR ? R.string.detail_wifi_ssid_error
                                                : type == ChangeBindUtil.TYPE_PASSWORD_ERROR ? R.string.detail_wifi_password_error
                                                : type == -1 ? R.string.detail_wifi_timeout : R.string.detail_wifi_fail);
                                    }
                                });
                    }
                }).show();
    }
}
