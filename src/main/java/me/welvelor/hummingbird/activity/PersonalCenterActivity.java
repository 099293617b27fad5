package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;

/**
 * The user's own page (profile, account). A placeholder the side menu opens until the screen's own issue fills it.
 */
public class PersonalCenterActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_personal_center;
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
