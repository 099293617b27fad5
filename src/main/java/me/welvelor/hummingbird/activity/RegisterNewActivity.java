package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;

/**
 * Registration screen.
 */
public class RegisterNewActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_register_new;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }
}
