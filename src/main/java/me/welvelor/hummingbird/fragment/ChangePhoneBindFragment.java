/*
 * Lets the user bind a new phone number (type 1) or email (type 2) to the account, using the token
 * and type passed through newInstance. Tapping the get-code label validates the entered name and
 * opens the verify dialog. When that dialog reports success through getToken, a 60-second
 * countdown locks the label, and email mode also shows a time-limit notice. Tapping OK validates
 * the name and code, then calls changePhoneNumber or changeEmail with the stored token; on success
 * the user is logged out and the host activity finishes. onDestroy cancels the countdown so its
 * callbacks stop touching the views.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.HekrSkinBtn;
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneBindFragment extends BaseFragment implements VerifyAlertDialog.VerifyCodeSuccess {

    private EditText et_code;
    private HekrSkinBtn btn_ok;
    private TextView tv_get_code;
    private EditText et_user_name;
    /**
     * Taken from the arguments once in initParams and sent with every change request.
     */
    private String token;
    // 1 = phone, 2 = email
    private int type = 1;
    private HekrUserAction hekrUserAction;
    private static final String TAG = "ChangePhoneBindFragment";
    /**
     * Created in initParams, then cancelled and set to null in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Built once in initView and reused by every getCode call, each of which registers this
     * fragment again as its success callback.
     */
    private VerifyAlertDialog dialog;

    public static ChangePhoneBindFragment newInstance(String token, int type) {
        ChangePhoneBindFragment changePhoneBindFragment = new ChangePhoneBindFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("token", token);
        changePhoneBindFragment.setArguments(bundle);
        return changePhoneBindFragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_change_phone_bind;
    }

    @Override
    public void initParams(Intent i, Bundle bundle) {
        // Both values need the arguments bundle from newInstance; getArguments() is null otherwise
        // and this line throws.
        type = getArguments().getInt("type");
        token = getArguments().getString("token");
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        // 60 000 ms in total with a tick every 1 000 ms; it is started only from getToken.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    public void initView(View v) {
        et_code = (EditText) v.findViewById(R.id.et_code);
        btn_ok = (HekrSkinBtn) v.findViewById(R.id.btn_ok);
        tv_get_code = (TextView) v.findViewById(R.id.tv_get_code);
        et_user_name = (EditText) v.findViewById(R.id.et_user_name);
        btn_ok.setBackgroundResource(SkinHelper.getBtnBg(getActivity()));
        et_code.setBackgroundColor(SkinHelper.getEdBg(getActivity()));
        v.findViewById(R.id.layout_bg).setBackgroundColor(SkinHelper.getEdBg(getActivity()));

        // Any type other than 1 or 2 leaves the hint unset, and both click handlers then do
        // nothing.
        if (type == 1) {
            et_user_name.setHint(R.string.input_new_phone);
        } else if (type == 2) {
            et_user_name.setHint(R.string.input_new_email);
        }
        dialog = new VerifyAlertDialog(getActivity(), true).builder();
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(null);

    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The name is trimmed, so surrounding spaces never fail validation; the toast for
                // an invalid name reuses the input hint text.
                String username = et_user_name.getText().toString().trim();
                if (type == 1) {
                    if (Validator.isMobile(username)) {
                        getCode();
                    } else {
                        showToast(R.string.input_new_phone);
                    }

                } else if (type == 2) {
                    if (Validator.isEmail(username)) {
                        getCode();
                    } else {
                        showToast(R.string.input_new_email);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String code = et_code.getText().toString().trim();
                String username = et_user_name.getText().toString().trim();
                // Checks run in order and stop at the first failure: an empty name shows the input
                // hint, a badly formed name shows the generic name error, and an empty code shows
                // the code prompt; the request is sent only when all three pass.
                if (type == 1) {
                    if (TextUtils.isEmpty(username)) {
                        showToast(R.string.input_new_phone);
                    } else if (!Validator.isMobile(username)) {
                        showToast(R.string.error_user_name);
                    } else if (TextUtils.isEmpty(code)) {
                        showToast(R.string.alert_input_verification_code);
                    } else {
                        changePhone(username, code, token);
                    }
                } else if (type == 2) {
                    if (TextUtils.isEmpty(username)) {
                        showToast(R.string.input_new_email);
                    } else if (!Validator.isEmail(username)) {
                        showToast(R.string.error_user_name);
                    } else if (TextUtils.isEmpty(code)) {
                        showToast(R.string.alert_input_verification_code);
                    } else {
                        changeEmail(username, code, token);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void getCode() {
        String username = et_user_name.getText().toString().trim();
        dialog.setVerifyCodeSuccess(this);
        // The dialog receives the user action object and the name; the fragment continues only
        // when getToken is called back.
        dialog.show(hekrUserAction, username, 1);
    }

    @Override
    public void getToken(String token) {
        // If the host activity is missing or finishing when this runs, neither the notice nor the
        // countdown starts.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (type == 2) {
                // This local dialog is separate from the verify-dialog field it shadows; its only
                // button just dismisses it.
                final TitleMessageSingleButtonAlertDialog dialog = new TitleMessageSingleButtonAlertDialog(getContext());
                dialog.builder();
                dialog.setTitle(getString(R.string.config_dialog_tips));
                dialog.setMsg(getString(R.string.send_email_verification_code_time_limit_code));
                dialog.setPositiveButton(getString(R.string.check_network_dialog_btn_ok_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                dialog.show();
            }
            // Runs for both types, after the notice has been shown in email mode.
            timeCount.start();
        }
    }

    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setClickable(false);
            // Shows whole seconds left, truncated, so 42 500 ms reads "42s"; the label stays
            // unclickable through every tick.
            tv_get_code.setText(TextUtils.concat(String.valueOf(millisUntilFinished / 1000), "s").toString());
        }

        @Override
        public void onFinish() {
            tv_get_code.setText(getString(R.string.get_code));
            // Only the finish callback makes the label clickable again, so a new code can be
            // requested after the full minute.
            tv_get_code.setClickable(true);
        }
    }

    /**
     * Moves the account to the new phone, with the code entered and the current account's token.
     */
    private void changePhone(String username, String verifyCode, String token) {
        // Progress is shown before the host check; both listener paths dismiss it.
        showProgress();
        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.changePhoneNumber(getActivity(), TAG, token
                    , verifyCode, username, new HekrUser.ChangeUsernameListener() {

                        @Override
                        public void changeUsernameSuccess() {
                            dismissProgress();
                            showToast(R.string.change_success);

                            // The host is checked again before logging out, since it can have
                            // finished while the request was pending.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                logout();
                            }
                        }

                        @Override
                        public void changeUsernameFail(int errorCode) {
                            dismissProgress();
                            // HekrCommandUtil turns the numeric error code into a message before
                            // it is shown.
                            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                        }
                    });
        }
    }

    private void changeEmail(String username, String verifyCode, String token) {
        // Same flow as changePhone, but it goes through changeEmail on the user action object.
        showProgress();
        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.changeEmail(getActivity(), TAG, token
                    , verifyCode, username, new HekrUser.ChangeUsernameListener() {

                        @Override
                        public void changeUsernameSuccess() {
                            dismissProgress();
                            showToast(R.string.change_success);

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                logout();
                            }
                        }

                        @Override
                        public void changeUsernameFail(int errorCode) {
                            dismissProgress();
                            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick and onFinish no longer write to the label
        // after destroy.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    public void logout() {
        // After a successful change the account is logged out. Logout success also posts a
        // LogoutEvent on the default EventBus, and both outcomes finish the host activity when one
        // is still attached.
        UserUtil.logout(getContext(), new UserUtil.LogoutListener() {
            @Override
            public void logoutSuccess() {
                EventBus.getDefault().post(new LogoutEvent(true));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void logoutFail() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
