package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;

/**
 * The app's settings. A placeholder the side menu opens until the screen's own issue fills it.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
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
