package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.RegisterNewFragment;

/**
 * Registration screen: hosts RegisterNewFragment, which does the whole register flow.
 */
public class RegisterNewActivity extends BaseActivity {

    /**
     * The third-party log-in row RegisterNewFragment hides; this screen has none (null).
     */
    public View ll_auth;

    private Bundle savedState;

    @Override
    public int bindLayout() {
        return R.layout.activity_register_new;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Kept only to tell a first start from a recreation.
        savedState = savedInstanceState;
    }

    @Override
    public void initView() {
        // After a recreation the fragment manager has put RegisterNewFragment back. Adding it
        // again would stack a second one.
        if (savedState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fg, new RegisterNewFragment()).commit();
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }
}
