/*
 * Logs the user in by account and password or by a WeChat code, then opens the main screen and
 * closes itself. Button clicks go to onClick, which routes to the reset, the WeChat request or the
 * checked password login. Answers from other screens arrive as EventBus events, so the activity
 * registers in setListeners and unregisters in onDestroy. A successful password login stores the
 * account under "uname" in SpCache.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.event.AuthCodeEvent;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkipConstant;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Log-in screen: account (phone or e-mail) and password, then the main screen. The account can
 * come filled in (extra "user_mess", or the IsLogin event after a password reset); "forgot
 * password" opens the reset for the account typed. With WeChat configured, "log in with WeChat"
 * asks WeChat, whose code (AuthCodeEvent from WXEntryActivity) logs in; an account not yet
 * upgraded then gets the upgrade screen above the main screen.
 */
public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginNewActivity";

    private EditText et_username;
    private EditText et_pwd;
    /**
     * Account passed in by the opener; initData fills it into the field when it is not empty.
     */
    private String userMess;

    @Override
    public int bindLayout() {
        return R.layout.activity_login_new;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        userMess = intent.getStringExtra(VerifyAlertDialog.USER_MESS);
    }

    @Override
    public void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.btn_weixin).setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        // Registration must happen before any IsLogin or AuthCodeEvent can reach the @Subscribe
        // methods; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(userMess)) {
            et_username.setText(userMess);
        }
        // The WeChat button shows only when the app is configured for WeChat.
        findViewById(R.id.btn_weixin).setVisibility(ConfigurationUtil.configWeixin(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Read before branching, because the reset also needs the typed account.
        String username = et_username.getText().toString().trim();
        if (v.getId() == R.id.tv_forget_pwd) {
            resetPassword(username);
            return;
        }
        if (v.getId() == R.id.btn_weixin) {
            SendAuth.Req req = new SendAuth.Req();
            // sendReq only hands the request over; the answer arrives later through
            // onEvent(AuthCodeEvent).
            req.scope = "snsapi_userinfo";
            WXAPIFactory.createWXAPI(this, ConfigurationUtil.getWeixinAppId(this), false).sendReq(req);
            return;
        }
        // The password is not trimmed, so spaces count, while the username was trimmed.
        String password = et_pwd.getText().toString();
        // Checks run in order: an empty account first, then an empty password; login is called
        // only when both are present.
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.alert_input_username);
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.alert_input_password);
        } else {
            login(username, password);
        }
    }

    private void login(final String username, String password) {
        showProgress();
        HekrUserAction.getInstance(this).login(username, password, new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String token) {
                dismissProgress();
                // Saved only after a success, so a failed attempt does not replace the stored
                // account.
                SpCache.putString("uname", username);
                startActivity(new Intent(LoginNewActivity.this, ScrollingActivity.class));
                // finish removes the log-in screen, so back from the main screen does not return
                // here.
                finish();
            }

            @Override
            public void loginFail(int errorCode) {
                dismissProgress();
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }

    /**
     * The reset (ResetPasswordActivity) by a code to the typed phone number or e-mail.
     */
    private void resetPassword(String username) {
        // Accepts only a phone number or an e-mail; anything else gets a toast and no screen
        // opens.
        if (!Validator.isMobile(username) && !Validator.isEmail(username)) {
            showToast(R.string.username_phone_mail);
            return;
        }
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // The phone check runs first, so an account that matches both is reset by phone.
        intent.putExtra(SkipExtra.EXTRA_TYPE_RESET_PASSWORD, Validator.isMobile(username)
                ? SkipConstant.ResetPassword.TYPE_RESET_PASSWORD_BY_PHONE : SkipConstant.ResetPassword.TYPE_RESET_PASSWORD_BY_EMAIL);
        intent.putExtra(VerifyAlertDialog.USER_MESS, username);
        startActivity(intent);
    }

    /**
     * After a password reset: the account is filled in, the new password is typed.
     */
    @Subscribe
    public void onEvent(IsLogin event) {
        et_username.setText(event.getUsername());
        et_pwd.setText("");
    }

    /**
     * WeChat's answer: its code logs in (a cancelled sign-in has none).
     */
    @Subscribe
    public void onEvent(AuthCodeEvent event) {
        // Goes on only for type 1 with a non-empty code, and only while WeChat is configured.
        if (event.getType() != 1 || TextUtils.isEmpty(event.getAuthCode()) || !ConfigurationUtil.configWeixin(this)) {
            return;
        }
        showProgress();
        HekrUserAction.getInstance(this).oAuthLogin(this, TAG, event.getType(), event.getAuthCode(), new HekrUser.OAuthLoginListener() {
            @Override
            public void oAuthLoginSuccess(boolean upgraded) {
                dismissProgress();
                Intent main = new Intent(LoginNewActivity.this, ScrollingActivity.class);
                // When upgraded is true it goes straight to main. When false, main and
                // OAuthBindActivity start together with the last intent on top, so back from the
                // upgrade screen lands on main.
                if (upgraded) {
                    startActivity(main);
                } else {
                    startActivities(new Intent[]{main, new Intent(LoginNewActivity.this, OAuthBindActivity.class)});
                }
                // Both paths finish this screen.
                finish();
            }

            @Override
            public void oAuthLoginFail(int errorCode) {
                dismissProgress();
                // HekrCommandUtil turns the server's error code into a message.
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches the destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
