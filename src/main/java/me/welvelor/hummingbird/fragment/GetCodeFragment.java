/*
 * First step of resetting a password with a verification code sent to a phone number or an email
 * address. The type (1 phone, 2 email) and the account come from the arguments, and the account is
 * shown in a label. A code is requested only when the user taps the resend link, which opens a
 * VerifyAlertDialog; the dialog calls back getToken, which starts a 60-second countdown that locks
 * the link. Tapping OK checks the typed code by phone or by email according to the type. On
 * success the fragment in R.id.fg is replaced with ResetPwdFragment, which receives the account,
 * the code and the type.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.HekrSkinBtn;
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

@NBSInstrumented
public class GetCodeFragment extends BaseFragment implements View.OnClickListener,VerifyAlertDialog.VerifyCodeSuccess{

    private static final String TAG = "GetCodeFragment";
    private EditText et_code;
    private HekrSkinBtn btn_ok;
    private TextView tv_get_code;
    private TextView tv_phone_number;
    private TimeCount timeCount;
    private HekrUserAction hekrUserAction;
    private String username;
    private VerifyAlertDialog dialog;

    //1表示用手机号获取验证码重置密码,2表示用邮箱号获取验证码重置密码
    private int type = 1;

    public GetCodeFragment() {
    }

    /**
     * The argument order is type then account, the reverse of
     * ChangePhoneGetCodeFragment.newInstance. The keys "type" and "username" must match the ones
     * initParams reads.
     */
    public static GetCodeFragment newInstance(int type, String username) {
        GetCodeFragment fragment = new GetCodeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Requires arguments from newInstance. A missing "type" reads as 0, which matches no
        // branch, so neither the label is set nor a code checked.
        type = getArguments().getInt("type");
        username = getArguments().getString("username");
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        // 60,000 ms with one-second ticks; it is started only from getToken.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_get_code;
    }

    @Override
    public void initView(View view) {
        et_code = view.findViewById(R.id.et_code);
        btn_ok = view.findViewById(R.id.btn_ok);
        tv_get_code = view.findViewById(R.id.tv_get_code);
        tv_phone_number = view.findViewById(R.id.tv_phone_number);
        if (tv_get_code != null) {
            tv_get_code.setTextColor(ContextCompat.getColor(getActivity(), SkinHelper.getTextColor()));
        }
        // Built once and reused; its callback and buttons are applied again on each getCode call.
        dialog = new VerifyAlertDialog(getActivity()).builder();
    }

    @Override
    public void initData() {
        // Unlike the phone-change screen, no code is requested here, so the user has to tap the
        // resend link first.
        if (type == 1) {
            tv_phone_number.setText(getString(R.string.user_phone_tips, username));
        } else if (type == 2) {
            tv_phone_number.setText(getString(R.string.user_email_tips, username));
        }
    }

    @Override
    public void setListeners() {
        btn_ok.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.btn_ok:
                // An empty code after trimming shows the null_code_pwd message and sends nothing.
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.null_code_pwd);
                } else if (type == 1) {
                    checkVerifyCodeByPhone(username, code);
                } else if (type == 2) {
                    checkVerifyCodeByEmail(username, code);
                }
                break;
        }
    }

    @Override
    public void getToken(String token) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            //type == 2 邮箱获取验证码，弹出提示
            if (type == 2) {
                TitleMessageSingleButtonAlertDialog dialog = new TitleMessageSingleButtonAlertDialog(getContext());
                dialog.builder();
                dialog.setTitle(getString(R.string.config_dialog_tips));
                dialog.setMsg(getString(R.string.send_email_verification_code_time_limit_code));
                dialog.setPositiveButton(getString(R.string.check_network_dialog_btn_ok_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            timeCount.start();
        }
    }

    /**
     * The callback and null buttons are reapplied before each show. The value 2 is passed for
     * phone and email accounts alike.
     */
    private void getCode() {
        this.dialog.setVerifyCodeSuccess(this);
        this.dialog.setPositiveButton(null);
        this.dialog.setNegativeButton(null);
        this.dialog.show(hekrUserAction, username, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps later ticks from writing to tv_get_code after destroy. The null check
        // covers a destroy that comes before initParams ran.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * Unlike the email path, this also requires getContext() to be non-null and passes the context
     * rather than the activity. showProgress runs before these checks, and each listener dismisses
     * it.
     */
    private void checkVerifyCodeByPhone(final String phone, final String code) {
        showProgress();
        if (getContext() != null && getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.checkVerifyCode(getContext(),TAG, phone, code, new HekrUser.CheckVerifyCodeListener() {
                @Override
                public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                    dismissProgress();
                    // The typed account and code are passed on, not the account echoed back, so
                    // the next step resets the password for exactly what was checked.
                    ResetPwdFragment fragment = ResetPwdFragment.newInstance(phone, code, 1);
                    // getFragmentManager() returns null once the fragment is detached; in that
                    // case the replace is skipped instead of throwing.
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().replace(R.id.fg, fragment).commit();
                    }
                }

                @Override
                public void checkVerifyCodeFail(int errorCode) {
                    dismissProgress();
                    // On failure the user stays on this screen with a message derived from the
                    // error code.
                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                }
            });
        }
    }

    private void checkVerifyCodeByEmail(final String email, final String code) {
        showProgress();
        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.checkVerifyCodeByEmail(getActivity(),TAG, email, code, new HekrUser.CheckVerifyCodeListener() {
                @Override
                public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                    dismissProgress();
                    // Same hand-off as the phone path, with type 2 for an email account.
                    ResetPwdFragment fragment = ResetPwdFragment.newInstance(email, code, 2);
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().replace(R.id.fg, fragment).commit();
                    }
                }

                @Override
                public void checkVerifyCodeFail(int errorCode) {
                    dismissProgress();
                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                }
            });
        }
    }

    /**
     * Same countdown as in ChangePhoneGetCodeFragment: 59,400 ms left shows as "59s", and at the
     * end the get_code label and clicks come back.
     */
    class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setClickable(false);
            tv_get_code.setEnabled(false);
            tv_get_code.setText(TextUtils.concat(String.valueOf(millisUntilFinished / 1000), "s"));
        }

        @Override
        public void onFinish() {
            tv_get_code.setText(getString(R.string.get_code));
            tv_get_code.setEnabled(true);
            tv_get_code.setClickable(true);
        }
    }
}
