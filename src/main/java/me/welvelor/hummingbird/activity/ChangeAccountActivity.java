/*
 * Hosts the account-change flow. On first creation it adds ChangeEmailFragment to fg when the
 * passed account is an e-mail, and ChangePhoneFragment otherwise. The title bar's back closes the
 * screen.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.ChangeEmailFragment;
import me.welvelor.hummingbird.fragment.ChangePhoneFragment;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Changing the account's phone number or e-mail, opened from the personal centre with the account
 * (extra "user_mess"): ChangePhoneFragment or ChangeEmailFragment by its kind, then
 * ChangePhoneGetCodeFragment and ChangePhoneBindFragment, in the container fg.
 */
public class ChangeAccountActivity extends BaseActivity {

    private String account;
    private Bundle savedState;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_account;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        account = intent.getStringExtra(VerifyAlertDialog.USER_MESS);
        // Kept so initView can tell a fresh start from a re-creation.
        savedState = savedInstanceState;
    }

    @Override
    public void initView() {
        // After a re-creation the fragment manager restores the fragment already in fg, so adding
        // one again would stack a second copy.
        if (savedState == null) {
            // Any account that Validator does not take as an e-mail gets the phone fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.fg, Validator.isEmail(account)
                    ? ChangeEmailFragment.newInstance(account) : ChangePhoneFragment.newInstance(account)).commit();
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
