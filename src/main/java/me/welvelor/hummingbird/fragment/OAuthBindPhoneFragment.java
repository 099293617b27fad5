/*
 * Binds the account to the phone number (type 1) or email (type 2) held in username, with the
 * password passed through newInstance. Tapping the get-code view opens VerifyAlertDialog, whose
 * getToken callback shows a toast and starts a 60-second TimeCount that locks the view while it
 * counts down. Tapping OK first checks the entered code with HekrUserAction; on success the
 * returned contact, code and token go to bindByPhone or bindByEmail, which send the matching
 * account-upgrade request and finish the activity on success. Progress shown before the check is
 * dismissed in each failure callback and after a successful upgrade. type, username and timeCount
 * are set in initParams and read by the later steps.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Implements VerifyCodeSuccess so the dialog can report a sent code back through getToken.
 */
public class OAuthBindPhoneFragment extends BaseFragment
        implements VerifyAlertDialog.VerifyCodeSuccess {

    private static final String TAG = "OAuthBindPhoneFragment";

    private Button btn_ok;

    private TextView tv_get_code;
    private TextView tv_phone_number;
    private EditText et_code;

    private HekrUserAction hekrUserAction;

    private VerifyAlertDialog dialog;

    /**
     * Phone number or email to bind, as given to newInstance; shown in the tips text and sent to
     * the code check and the dialog.
     */
    private String username;
    /**
     * Account password, sent only with the upgrade request.
     */
    private String password;
    /**
     * 1 selects the phone path and 2 the email path; any other value matches neither branch in
     * initData or the OK handler.
     */
    private int type;

    /**
     * Created in initParams, then cancelled and cleared in onDestroy.
     */
    private TimeCount timeCount;

    /**
     * The arguments bundle carries these values; initParams reads them back under the same keys,
     * so the key strings must match in both places.
     */
    public static OAuthBindPhoneFragment newInstance(String username, String password, int type) {
        OAuthBindPhoneFragment oAuthBindPhoneFragment = new OAuthBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        bundle.putInt("type", type);
        oAuthBindPhoneFragment.setArguments(bundle);
        return oAuthBindPhoneFragment;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        username = getArguments().getString("username");
        password = getArguments().getString("password");
        type = getArguments().getInt("type");
        // 60000 ms in total with 1000 ms ticks, so the get-code view stays locked for about a
        // minute after each send.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    public void initView(View view) {
        et_code = (EditText) view.findViewById(R.id.et_code);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        tv_get_code = (TextView) view.findViewById(R.id.tv_get_code);
        tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
        // All three inputs take their background color from the current skin.
        et_code.setBackgroundColor(SkinHelper.getEdBg(getActivity()));
        tv_phone_number.setBackgroundColor(SkinHelper.getEdBg(getActivity()));
        tv_get_code.setBackgroundColor(SkinHelper.getEdBg(getActivity()));
        // Built once and reused on each get-code tap; getCode resets its callback and buttons
        // before every show.
        dialog = new VerifyAlertDialog(getActivity(), true).builder();
    }

    @Override
    public void initData() {
        // The tips text is chosen by type and formatted with the username.
        if (type == 1)
            tv_phone_number.setText(getString(R.string.user_phone_tips, username));
        else if (type == 2)
            tv_phone_number.setText(getString(R.string.user_email_tips, username));
    }

    @Override
    public void setListeners() {
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and is rejected below.
                String code = et_code.getText()
                        .toString()
                        .trim();

                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.alert_input_verification_code);
                    return;
                }

                // Progress stays up until a check or upgrade callback dismisses it.
                showProgress();
                if (type == 1) {
                    if (getContext() == null || getActivity() == null || getActivity().isFinishing())
                        return;

                    // The phone check uses getContext(), while the email check below uses
                    // getActivity().
                    hekrUserAction.checkVerifyCode(getContext(),
                                                    TAG,
                                                    username,
                                                    code,
                                                    new HekrUser.CheckVerifyCodeListener() {
                                                        @Override
                                                        public void checkVerifyCodeSuccess(String phone,
                                                                                           String verifyCode,
                                                                                           String token,
                                                                                           String expireTime) {
                                                            // Goes straight on to the upgrade request and leaves
                                                            // the progress showing for bindByPhone's callbacks
                                                            // to close.
                                                            bindByPhone(phone, verifyCode, token);
                                                        }

                                                        @Override
                                                        public void checkVerifyCodeFail(int errorCode) {
                                                            // Turns the SDK error code into a readable message;
                                                            // the screen stays open so the user can retry.
                                                            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                                                            dismissProgress();
                                                        }
                                                    });

                } else if (type == 2) {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;

                    hekrUserAction.checkVerifyCodeByEmail(getActivity(),
                                                           TAG,
                                                           username,
                                                           code,
                                                           new HekrUser.CheckVerifyCodeListener() {
                                                               @Override
                                                               public void checkVerifyCodeSuccess(String email,
                                                                                                  String verifyCode,
                                                                                                  String token,
                                                                                                  String expireTime) {
                                                                   // The callback's second and third values are
                                                                   // forwarded in the same order as on the phone path.
                                                                   bindByEmail(email, verifyCode, token);
                                                               }

                                                               @Override
                                                               public void checkVerifyCodeFail(int errorCode) {
                                                                   showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                                                                   dismissProgress();
                                                               }
                                                           });
                }
            }
        });
    }

    /**
     * Called by VerifyAlertDialog once a code has been sent; the token argument is not used here,
     * only the countdown is started.
     */
    @Override
    public void getToken(String token) {
        showToast(getString(R.string.success_send));
        timeCount.start();
    }

    private void getCode() {
        // This fragment is registered as the callback and both buttons are cleared before each
        // show; the dialog gets the shared HekrUserAction, the username and the constant 1.
        dialog.setVerifyCodeSuccess(this);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(null);
        dialog.show(hekrUserAction, username, 1);
    }

    /**
     * Upgrades the account to the checked phone, with the account password, the code and the
     * token from the check callback.
     */
    private void bindByPhone(String mobile, String verifyCode, String bindToken) {
        // Skips the request when the activity is gone or closing, since the request and its
        // callbacks need a live activity.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Sends the password from the arguments together with the code and token returned by the
        // phone check.
        hekrUserAction.accountUpgrade(getActivity(),
                TAG,
                mobile,
                password,
                verifyCode,
                bindToken,
                new HekrUser.AccountUpgradeListener() {
                    @Override
                    public void UpgradeSuccess() {
                        // The user may have left the screen while the request was pending.
                        if (getActivity() == null) {
                            return;
                        }
                        // On success the whole activity is finished, not just this fragment.
                        showToast(R.string.bind_success);
                        getActivity().finish();
                        dismissProgress();
                    }

                    @Override
                    public void UpgradeFail(int errorCode) {
                        // On failure the screen stays open with the entered code, so the user can
                        // try again.
                        showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                        dismissProgress();
                    }
                });
    }

    /**
     * Upgrades the account to the checked email, with the account password, the code and the
     * token from the check callback.
     */
    private void bindByEmail(String email, String verifyCode, String bindToken) {
        // Same guard as on the phone path.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Mirrors bindByPhone but calls the email upgrade request.
        hekrUserAction.accountUpgradeByEmail(getActivity(),
                TAG,
                email,
                this.password,
                verifyCode,
                bindToken,
                new HekrUser.AccountUpgradeListener() {
                    @Override
                    public void UpgradeSuccess() {
                        // The activity may be gone by the time this callback runs, so it is
                        // checked again.
                        if (getActivity() == null) {
                            return;
                        }
                        showToast(R.string.bind_success);
                        getActivity().finish();
                        dismissProgress();
                    }

                    @Override
                    public void UpgradeFail(int errorCode) {
                        showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                        dismissProgress();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to tv_get_code after the fragment is
        // destroyed; the field is then nulled.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    public int bindLayout() {
        // Layout inflated for this fragment.
        return R.layout.fragment_get_code;
    }

    /**
     * An inner, non-static class so that each tick can reach tv_get_code and the fragment's
     * getString.
     */
    class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // The view is disabled on every tick, so it is locked from the first tick on; the text
            // shows whole seconds left, for example 45500 ms gives "45s".
            tv_get_code.setClickable(false);
            tv_get_code.setEnabled(false);
            tv_get_code.setText(TextUtils.concat(String.valueOf(millisUntilFinished / 1000), "s"));
        }

        public void onFinish() {
            // Restores the label and makes the view tappable again for a new send.
            tv_get_code.setText(getString(R.string.get_code));
            tv_get_code.setEnabled(true);
            tv_get_code.setClickable(true);
        }
    }
}
