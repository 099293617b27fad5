/*
 * Second step of changing the account's phone or email: it gets a verification code for the
 * current account, checks the code the user types and, on success, replaces the fragment in
 * R.id.fg with ChangePhoneBindFragment, passing the token the check returned. The account and a
 * type (1 phone, 2 email) come from the arguments set by newInstance, and the type picks both the
 * request value and the check call. A code is requested as soon as data is initialised, through a
 * VerifyAlertDialog that calls back getToken, which starts a 60-second countdown that locks the
 * resend link.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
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
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Implements VerifyCodeSuccess so the verification dialog can call getToken on this fragment.
 */
public class ChangePhoneGetCodeFragment extends BaseFragment implements VerifyAlertDialog.VerifyCodeSuccess {
    private HekrUserAction                hekrUserAction;
    private EditText                      et_code;
    private Button                        btn_next;
    private TextView                      tv_get_code;
    private TimeCount                     timeCount;
    private String                        username;
    //1.验证手机的验证码，2.验证邮箱的验证码
    private int                           type             = 1;
    private VerifyAlertDialog             dialog;
    private TextView                      change_username_get_code_tips;

    public ChangePhoneGetCodeFragment() {
    }

    /**
     * The keys "phone" and "type" must match the ones initParams reads back. Type 1 is a phone
     * account and 2 an email account; any other value means no tip text is set and no code is ever
     * requested or checked.
     */
    public static ChangePhoneGetCodeFragment newInstance(String phone, int type) {
        ChangePhoneGetCodeFragment fragment = new ChangePhoneGetCodeFragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance. A missing "type" reads as 0 by Bundle's default, and 0 matches neither
        // branch.
        username = getArguments()
                .getString("phone");
        type = getArguments()
                .getInt("type");
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        // 60,000 ms in total with a tick every 1,000 ms. It is created once here and restarted by
        // getToken after each request.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    public void initView(View view) {
        et_code = view.findViewById(R.id.et_code);
        btn_next = view.findViewById(R.id.btn_next);
        tv_get_code = view.findViewById(R.id.tv_get_code);
        change_username_get_code_tips = view.findViewById(R.id.change_username_get_code_tips);
        et_code.setBackgroundColor(SkinHelper.getEdBg(getActivity()));
        if (tv_get_code != null) {
            tv_get_code.setTextColor(ContextCompat.getColor(getActivity(), SkinHelper.getTextColor()));
        }
        if (type == 1) {
            change_username_get_code_tips.setText(getString(R.string.change_username_get_code_phone_tips, username));
        } else if (type == 2) {
            change_username_get_code_tips.setText(getString(R.string.change_username_get_code_email_tips, username));
        }
        // Built once, with true as its second argument and null for both buttons, and reused by
        // every getCode call.
        dialog = new VerifyAlertDialog(getActivity(), true).builder();
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(null);
    }

    @Override
    public void initData() {
        // Requests a code straight away, so the first one needs no tap on the resend link.
        getCode();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_change_phone_get_code;
    }

    @Override
    public void setListeners() {
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCode();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked after trimming; anything else about the code is left
                // to checkCode.
                String code = et_code.getText()
                        .toString()
                        .trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.please_input_code);
                } else {
                    checkCode(username, code);
                }
            }
        });
    }

    @Override
    public void getToken(String token) {
        if (getActivity() != null && !getActivity().isFinishing()) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * showProgress comes first, and every listener calls dismissProgress on both success and
     * failure. The two success handlers differ only in the type they hand to
     * ChangePhoneBindFragment.
     */
    private void checkCode(final String account, final String code) {
        showProgress();
        if (type == 1) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                hekrUserAction.checkVerifyCode(getActivity(), TAG, account, code, new HekrUser.CheckVerifyCodeListener() {
                    @Override
                    public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                        dismissProgress();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The token returned by the check, not the typed account, is passed on,
                        // along with the same type as this screen.
                        transaction.replace(R.id.fg, ChangePhoneBindFragment.newInstance(token, 1));
                        transaction.commit();
                    }

                    @Override
                    public void checkVerifyCodeFail(int errorCode) {
                        dismissProgress();
                        // On failure the user stays on this screen with a message built from the
                        // numeric error code, so the code can be typed again.
                        showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                    }
                });
            }
        } else if (type == 2) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                hekrUserAction.checkVerifyCodeByEmail(getActivity(), TAG, account, code, new HekrUser.CheckVerifyCodeListener() {
                    @Override
                    public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                        dismissProgress();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fg, ChangePhoneBindFragment.newInstance(token, 2));
                        transaction.commit();
                    }

                    @Override
                    public void checkVerifyCodeFail(int errorCode) {
                        dismissProgress();
                        showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                    }
                });
            }
        }
    }

    /**
     * Locks the resend link while it counts and restores the get_code label and clicks when it
     * finishes.
     */
    class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setClickable(false);
            tv_get_code.setEnabled(false);
            // Integer division drops the fraction; for example, 59,400 ms left shows as "59s".
            tv_get_code.setText(TextUtils.concat(String.valueOf(millisUntilFinished / 1000), "s"));
        }

        @Override
        public void onFinish() {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(getString(R.string.get_code));
            tv_get_code.setClickable(true);
        }
    }


    /**
     * Registers this fragment as the callback before every show. The dialog gets the account plus
     * 3 for a phone account or 4 for an email account.
     */
    private void getCode() {
        if (type == 1) {
            dialog.setVerifyCodeSuccess(this);
            dialog.show(hekrUserAction, username, 3);
        } else if (type == 2) {
            dialog.setVerifyCodeSuccess(this);
            dialog.show(hekrUserAction, username, 4);
        }
    }
}
