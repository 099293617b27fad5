/*
 * Registers a new account with a phone number or email address, a password and a verification
 * code, then logs the user straight in. Typing a valid phone or email reveals the code row;
 * tapping "get code" opens a VerifyAlertDialog whose success callback, getToken, starts a
 * 60-second countdown on that button. Pressing register validates the fields locally, checks the
 * code with the server, registers with the returned token and then calls login(), chaining each
 * step from the previous step's success callback. A progress indicator spans the chain and is
 * dismissed on each result.
 */
package me.welvelor.hummingbird.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.LoginNewActivity;
import me.welvelor.hummingbird.activity.RegisterNewActivity;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.DensityUtils;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

@NBSInstrumented
public class RegisterNewFragment extends BaseFragment implements View.OnClickListener, VerifyAlertDialog.VerifyCodeSuccess {

    /**
     * Passed as the tag argument with every hekrUserAction request made from this screen.
     */
    private static final String TAG = "RegisterNewFragment";
    private EditText et_user_name;
    private EditText et_code;
    private TextView tv_get_code;
    private Button btn_register;
    private LinearLayout layout_pwd;
    private EditText et_pwd;
    private TextView tv_user_protocol;
    private TextView tv_user_protocol2;
    /**
     * Created in initParams and cancelled and cleared in onDestroy, so it must not be touched
     * after the fragment is destroyed.
     */
    private TimeCount timeCount;
    /**
     * Set in onAttach by casting the host, so this fragment can only be attached to a
     * RegisterNewActivity; any other host throws ClassCastException.
     */
    RegisterNewActivity registerNewActivity;
    private HekrUserAction hekrUserAction;
    private RelativeLayout layout_code;
    /**
     * Bound by ButterKnife in initView; checking it shows the password as plain text, unchecking
     * masks it again.
     */
    @BindView(R.id.ti_cbstatus)
    CheckBox cbstatus;
    @BindView(R.id.title)
    TitleBar title;

    /**
     * Hides the host's third-party login row while this screen is shown; the null check covers a
     * host whose row has not been set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        registerNewActivity = (RegisterNewActivity) activity;
        //注册界面 隐藏第三方登录按钮
        if (registerNewActivity.ll_auth != null) {
            registerNewActivity.ll_auth.setVisibility(View.GONE);
        }
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        // 60 000 ms total with a tick every 1 000 ms, which drives the seconds shown on
        // tv_get_code.
        timeCount = new TimeCount(60 * 1000, 1000);
    }

    @Override
    public void initView(View view) {
        // ButterKnife fills only cbstatus and title; every other view is looked up by hand below,
        // so initView must run before setListeners uses them.
        ButterKnife.bind(this, view);
        et_user_name = view.findViewById(R.id.et_user_name);
        et_code = view.findViewById(R.id.et_code);
        et_pwd = view.findViewById(R.id.et_pwd);
        tv_get_code = view.findViewById(R.id.tv_get_code);
        btn_register = view.findViewById(R.id.btn_register);
        layout_pwd = view.findViewById(R.id.layout_pwd);
        layout_code = view.findViewById(R.id.layout_code);
        tv_user_protocol = view.findViewById(R.id.tv_user_protocol);
        tv_user_protocol2 = view.findViewById(R.id.tv_user_protocol2);
        // Tints the "get code" text with the current skin colour.
        if (tv_get_code != null) {
            tv_get_code.setTextColor(ContextCompat.getColor(
                    getActivity(),
                    SkinHelper.getTextColor()));
        }


    }

    @Override
    public void initData() {

        // 设置用户协议显隐性
        if (ConfigurationUtil.isHekrApp(getActivity())) {
            tv_user_protocol.setVisibility(View.VISIBLE);
            tv_user_protocol2.setVisibility(View.VISIBLE);
        } else {
            tv_user_protocol.setVisibility(View.GONE);
            tv_user_protocol2.setVisibility(View.GONE);
        }

    }

    @Override
    public void setListeners() {

        tv_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        et_user_name.addTextChangedListener(watcher);
        tv_user_protocol.setOnClickListener(this);
        tv_user_protocol2.setOnClickListener(this);
        // Each branch resets the selection to the text length, so the cursor stays at the end
        // after the display mode changes.
        cbstatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
//                    不是密码
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_pwd.setSelection(et_pwd.getText().length());
                } else {
//                    是密码
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_pwd.setSelection(et_pwd.getText().length());

                }
            }
        });
        title.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                // Back in the title bar closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // Both fields are trimmed here, so a password with leading or trailing spaces is
        // registered without them. login() trims them the same way.
        String userName = et_user_name.getText().toString().trim();
        String password = et_pwd.getText().toString().trim();
        // userName and password are read before the switch, so every case sees the same trimmed
        // values.
        switch (v.getId()) {
            case R.id.tv_get_code:
                // 弹出获取验证码框
                VerifyAlertDialog dialog = new VerifyAlertDialog(getActivity()).builder();
                dialog.setNegativeButton(null);
                dialog.setPositiveButton(null);
                dialog.setVerifyCodeSuccess(this);
                dialog.show(hekrUserAction, userName, 1);
                break;
            case R.id.btn_register:
                String code = et_code.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure: empty name, name that
                // is neither a phone number nor an email, empty password, empty code, then the
                // password rule. Only one toast is shown per press.
                if (TextUtils.isEmpty(userName)) {
                    showToast(R.string.alert_input_username);
                    break;
                }

                if (!Validator.isMobile(userName) && !Validator.isEmail(userName)) {
                    showToast(R.string.error_user_name);
                    break;
                }

                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.alert_input_password);
                    break;
                }

                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.alert_input_verification_code);
                    break;
                }
                if (!Validator.isPwdNumber(password)) {
                    showToast(getString(R.string.pwd_least_six_number));
                    break;
                }

                // The progress started here is dismissed only in the verify or register failure
                // callbacks, the register success callback, or the final else branch.
                showProgress(false, false);
                // 根据邮箱手机号注册用户
                if (Validator.isMobile(userName)) {
                    if (getContext() != null && getActivity() != null && !getActivity().isFinishing()) {
                        hekrUserAction.checkVerifyCode(getContext(), TAG, userName, code, new HekrUser.CheckVerifyCodeListener() {
                            @Override
                            public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                                // The password captured at click time is used, so edits made while
                                // the check is running are ignored.
                                registerByPhone(account, password, token);
                            }

                            @Override
                            public void checkVerifyCodeFail(int erroCode) {
                                dismissProgress();
                                showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                            }
                        });
                    }

                } else if (Validator.isEmail(userName)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        hekrUserAction.checkVerifyCodeByEmail(getActivity(), TAG, userName, code, new HekrUser.CheckVerifyCodeListener() {
                            @Override
                            public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                                registerByEmail(account, password, token);
                            }

                            @Override
                            public void checkVerifyCodeFail(int erroCode) {
                                dismissProgress();
                                showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                            }
                        });
                    }
                } else {
                    // Validation above already rejects names that are neither phone nor email, so
                    // this branch only runs if the two Validator checks disagree between calls.
                    showToast(R.string.username_phone_mail);
                    dismissProgress();
                }

                break;
            // Both agreement links open the same page in WebActivity, with the device language tag
            // appended to the address.
            case R.id.tv_user_protocol://用户协议
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.user_protocol));
                intent.putExtra("EXTRA_WEB_URL", TextUtils.concat("http://app.example/FAQ/user_protocol.html?lang=", LanguageUtil.
                        getLanguageTag(getActivity())));
                startActivity(intent);
                break;
            case R.id.tv_user_protocol2://用户注册协议
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.user_protocol));
                intent.putExtra("EXTRA_WEB_URL", TextUtils.concat("http://app.example/FAQ/user_protocol.html?lang=", LanguageUtil.
                        getLanguageTag(getActivity())));
                startActivity(intent);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 手机号注册
     *
     * @param phone
     * @param password
     * @param token
     */
    private void registerByPhone(String phone, final String password, String token) {
        // Stops before the network call when the screen is gone, because the callbacks would show
        // toasts and start activities on a missing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hekrUserAction.registerByPhone(getActivity(), TAG,
                phone, password, token, new HekrUser.RegisterListener() {
                    @Override
                    public void registerSuccess(String token) {
                        // Registration success goes straight into login() with the same field
                        // values, so the user does not have to type them again.
                        dismissProgress();
                        showToast(getString(R.string.register_success));
                        login();
                    }

                    @Override
                    public void registerFail(int erroCode) {
                        dismissProgress();
                        // This error code is handled apart from the others: instead of a toast,
                        // registered() offers to go to the login screen.
                        if (erroCode == 3400008) {
                            registered();
                        } else {
                            showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                        }
                    }
                });
    }

    /**
     * 邮箱注册
     *
     * @param email
     * @param password
     * @param token
     */
    private void registerByEmail(String email, final String password, String token) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Same flow as registerByPhone, but it uses the email registration call that takes the
        // token from the code check.
        hekrUserAction.registerByEmailFromCode(getActivity(), TAG,
                email, password, token, new HekrUser.RegisterListener() {
                    @Override
                    public void registerSuccess(String token) {
                        dismissProgress();
                        showToast(getString(R.string.register_success));
                        login();
                    }

                    @Override
                    public void registerFail(int erroCode) {
                        dismissProgress();
                        // Handled the same way as in registerByPhone: this code opens the
                        // registered() dialog rather than a toast.
                        if (erroCode == 3400008) {
                            registered();
                        } else {
                            showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                        }

                    }
                });
    }

    /**
     * 登录
     */
    private void login() {
        // Opens its own progress indicator, because the register callback has already dismissed
        // the previous one.
        showProgress();
        // Logs in with the trimmed field values, as registration used them.
        hekrUserAction.login(et_user_name.getText().toString().trim(),
                et_pwd.getText().toString().trim(),
                new HekrUser.LoginListener() {
                    @Override
                    public void loginSuccess(String token) {
                        dismissProgress();
                        // The user name is saved before the activity check, so it is stored even
                        // if the screen has already closed.
                        SpCache.putString("uname", et_user_name.getText().toString().trim());
                        // The user may have left the screen while the log-in was running.
                        if (getActivity() == null) {
                            return;
                        }
                        // On success the app's main screen replaces this one, and the registration
                        // activity is finished so that Back does not return to it.
                        startActivity(new Intent(getActivity(), ScrollingActivity.class));
                        getActivity().finish();
                    }

                    @Override
                    public void loginFail(int erroCode) {
                        dismissProgress();
                        showToast(HekrCommandUtil.errorCode2Msg(erroCode));
                    }
                });
    }

    /**
     * Shows or hides the verification-code row as the user name changes, sliding the password row
     * down 55 dp to make room or back to 0.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String user_name = s.toString();
            // Acts only when the visibility actually has to change, so further keystrokes on an
            // already valid name do not restart the animations.
            if ((Validator.isMobile(user_name) || Validator.isEmail(user_name)) && layout_code.getVisibility() == View.GONE) {
                layout_code.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(300);
                layout_code.startAnimation(alphaAnimation);
                ObjectAnimator animator = ObjectAnimator.ofFloat(layout_pwd, "translationY", DensityUtils.dp2px(getActivity(), 55));
                animator.setDuration(300);
                animator.start();
            } else if (!Validator.isMobile(user_name) && !Validator.isEmail(user_name) && layout_code.getVisibility() == View.VISIBLE) {
                // The fade-out is started before the row is set to GONE.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(300);
                layout_code.startAnimation(alphaAnimation);
                layout_code.setVisibility(View.GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(layout_pwd, "translationY", 0f);
                animator.setDuration(300);
                animator.start();
            }
        }
    };

    /**
     * Called by VerifyAlertDialog after a code was sent. For an email address it first shows a
     * notice about the email code's time limit, then it starts the resend countdown for either
     * kind of account.
     */
    @Override
    public void getToken(String token) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The decision uses the current field text; the token is not needed here.
        if (Validator.isEmail(et_user_name.getText().toString().trim())) {

            TitleMessageSingleButtonAlertDialog dialog = new TitleMessageSingleButtonAlertDialog(getContext());
            dialog.builder();
            dialog.setTitle(getString(R.string.config_dialog_tips));
            dialog.setMsg(getString(R.string.send_email_verification_code_time_limit_code));
            dialog.setPositiveButton(getString(R.string.check_network_dialog_btn_ok_tip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);

                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            dialog.show();
        }
        // Starting the timer makes tv_get_code unclickable on the first tick until onFinish
        // re-enables it.
        timeCount.start();

    }


    //计时器

    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The remaining time is shown in whole seconds by integer division: for example, 42 300 ms
         * left shows "42s".
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            tv_get_code.setClickable(false);//防止重复点击
            tv_get_code.setText(TextUtils.concat(String.valueOf(millisUntilFinished / 1000), "s"));//设置倒计时时间
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button label and makes it clickable again so that a new code can be
            // requested.
            tv_get_code.setText(getString(R.string.get_code));
            tv_get_code.setClickable(true);
        }
    }


    /**
     * Asks whether to go to the login screen. Confirming opens LoginNewActivity with the trimmed
     * user name under "user_mess" and finishes this activity; the negative button only records the
     * click trace.
     */
    private void registered() {
        new TitleMessageDoubleButtonAlertDialog(getActivity()).builder()
                .setMsg(getString(R.string.registered))
                .setTitle(getString(R.string.app_name))
                .setPositiveButton(getString(R.string.config_action_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);

                                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                                intent.putExtra("user_mess", et_user_name.getText().toString().trim());
                                getActivity().startActivity(intent);
                                getActivity().finish();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);

                NBSEventTraceEngine.onClickEventExit();
            }
        }).show();
    }

    /**
     * Cancelling stops further onTick calls from writing to tv_get_code after the fragment is
     * gone; the field is then nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fra_newregister;
    }


}
