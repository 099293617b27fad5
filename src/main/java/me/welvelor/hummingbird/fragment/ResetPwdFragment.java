/*
 * Sets a new password for an account whose verification code was already obtained; newInstance
 * carries the user name, code and account type into the arguments. On confirm, both entries must
 * match and pass the password rule, and then the phone or email reset call is made depending on
 * type. When the reset succeeds, an IsLogin event carrying the user name is posted on the default
 * EventBus and the host activity is finished.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.HekrSkinBtn;

import org.greenrobot.eventbus.EventBus;

public class ResetPwdFragment extends BaseFragment {


    private EditText et_pwd_1;
    private EditText et_pwd_2;
    private HekrSkinBtn btn_ok;
    private String username;
    private String verifyCode;
    private HekrUserAction hekrUserAction;
    /**
     * The default of 1 is replaced in initParams by the "type" argument. If that argument is
     * absent, getInt returns 0, which takes the email branch.
     */
    private int type = 1;//1 手机号 2邮箱

    /**
     * Creating the fragment any other way leaves getArguments null, which initParams reads without
     * a check.
     */
    public static ResetPwdFragment newInstance(String username, String verifyCode, int type) {
        ResetPwdFragment resetPwdFragment = new ResetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("verifyCode", verifyCode);
        bundle.putInt("type", type);
        resetPwdFragment.setArguments(bundle);

        return resetPwdFragment;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        username = getArguments().getString("username");
        verifyCode = getArguments().getString("verifyCode");
        type =  getArguments().getInt("type");

    }

    @Override
    public void initView(View view) {

        et_pwd_1 = view.findViewById(R.id.et_pwd_1);
        et_pwd_2 = view.findViewById(R.id.et_pwd_2);
        btn_ok = view.findViewById(R.id.btn_ok);


    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every return path calls onClickEventExit, which keeps each trace enter paired
                // with an exit.
                NBSEventTraceEngine.onClickEventEnter(v, this);

                String newPsd = et_pwd_1.getText().toString().trim();
                String newPsd2 = et_pwd_2.getText().toString().trim();
                // The match is checked before the password rule, so a mismatch is reported even
                // when both entries are also too weak.
                if (!TextUtils.equals(newPsd, newPsd2)) {
                    showToast(R.string.same_new_new);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (!Validator.isPwdNumber(newPsd)) {
                    showToast(R.string.pwd_least_six_number);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Only type 1 uses the phone reset; any other value, for example 2 or 0, resets by
                // email.
                if (type == 1) {
//                    phone
                    resetPasswordByPhone(username, verifyCode, newPsd);

                } else {
                    resetPasswordByEmail(username, verifyCode, newPsd);
//                    email
                }
                NBSEventTraceEngine.onClickEventExit();

            }
        });
    }

    /**
     * 手机重置密码
     *
     * @param phone
     * @param pin
     * @param password
     */
    private void resetPasswordByPhone(String phone, String pin, String password) {
        // The progress is shown before the activity check.
        showProgress();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hekrUserAction.resetPasswordByPhone(getActivity(), TAG,
                phone, pin, password, new HekrUser.ResetPwdListener() {
                    @Override
                    public void resetSuccess() {
                        dismissProgress();
                        showToast(R.string.change_pwd_success);
                        setSuccess();
                    }

                    @Override
                    public void resetFail(int erroCode) {
                        dismissProgress();
                        showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                    }
                });
    }

    /**
     * 邮箱重置密码
     *
     * @param email
     * @param pin
     * @param password
     */
    private void resetPasswordByEmail(String email, String pin, String password) {
        showProgress();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The verification code is passed as the pin, together with the new password.
        hekrUserAction.resetPasswordByEmail(getActivity(), TAG,
                email, pin, password, new HekrUser.ResetPwdListener() {
                    @Override
                    public void resetSuccess() {
                        dismissProgress();
                        showToast(R.string.change_pwd_success);
                        setSuccess();
                    }

                    @Override
                    public void resetFail(int erroCode) {
                        dismissProgress();
                        showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                    }
                });
    }

    /**
     * Other listeners receive the user name through the IsLogin event. The null check skips finish
     * if the fragment has already detached.
     */
    private void setSuccess() {
        EventBus.getDefault().post(new IsLogin(username));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_new_pwd;
    }
}
