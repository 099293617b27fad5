/*
 * Gathers a new user name and password for a third-party log-in account. onClick checks the name
 * first, then the password, and only after both pass does it hide the form and add
 * OAuthBindPhoneFragment to fg. The fragment gets the name, the password and a bind type chosen
 * from the kind of name.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.OAuthBindPhoneFragment;
import me.welvelor.hummingbird.util.SkipConstant;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * The upgrade of an account made by a third-party log-in: the user picks a phone number or e-mail
 * and a password, then OAuthBindPhoneFragment (in fg) checks its code and upgrades the account.
 */
public class OAuthBindActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username;
    private EditText et_pwd;

    @Override
    public int bindLayout() {
        return R.layout.activity_oauth_bind;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        String username = et_username.getText().toString().trim();
        // Unlike the name, the password is not trimmed, so leading and trailing spaces count as
        // characters.
        String password = et_pwd.getText().toString();
        // A name that is neither a phone number nor an e-mail is turned down before the password
        // is looked at. Each failure shows one toast and leaves the form as it is.
        if (!Validator.isMobile(username) && !Validator.isEmail(username)) {
            showToast(R.string.username_phone_mail);
        } else if (!Validator.isPwdNumber(password)) {
            showToast(R.string.pwd_least_six_number);
        } else {
            // Hiding the form leaves the fragment in fg as the only visible input. The typed
            // values travel to the fragment as arguments.
            findViewById(R.id.form).setVisibility(View.GONE);
            // isMobile is asked again to pick the type. A name that passes it goes as
            // TYPE_BIND_BY_PHONE; any other name, which at this point is an e-mail, goes as
            // TYPE_BIND_BY_EMAIL.
            getSupportFragmentManager().beginTransaction().add(R.id.fg, OAuthBindPhoneFragment.newInstance(username, password,
                    Validator.isMobile(username) ? SkipConstant.OAuthBind.TYPE_BIND_BY_PHONE : SkipConstant.OAuthBind.TYPE_BIND_BY_EMAIL)).commit();
        }
    }
}
