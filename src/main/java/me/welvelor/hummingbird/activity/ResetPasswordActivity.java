/*
 * Starts a password reset. The account and its kind are read from the intent in initParams. On a
 * first start only, GetCodeFragment is added to fg with both values. The title bar's back button
 * finishes the screen.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.GetCodeFragment;
import me.welvelor.hummingbird.util.SkipConstant;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Password reset, opened from the log-in screen with the account (extra "user_mess") and its kind
 * (EXTRA_TYPE_RESET_PASSWORD: 1 phone, 2 e-mail): GetCodeFragment, then ResetPwdFragment, in the
 * container fg.
 */
public class ResetPasswordActivity extends BaseActivity {

    private int type;
    private String username;
    private Bundle savedState;

    @Override
    public int bindLayout() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // If the extra is missing, the kind defaults to a reset by phone.
        type = intent.getIntExtra(SkipExtra.EXTRA_TYPE_RESET_PASSWORD, SkipConstant.ResetPassword.TYPE_RESET_PASSWORD_BY_PHONE);
        // This is null when the extra is absent, and it is passed on to the fragment unchanged.
        username = intent.getStringExtra(VerifyAlertDialog.USER_MESS);
        savedState = savedInstanceState;
    }

    @Override
    public void initView() {
        // After a recreation the fragment manager puts the fragments back itself, so adding here
        // again would place a second GetCodeFragment in fg.
        if (savedState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fg, GetCodeFragment.newInstance(type, username)).commit();
        }
    }

    @Override
    public void setListeners() {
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
}
