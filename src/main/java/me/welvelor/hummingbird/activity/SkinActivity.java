package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;

/**
 * Choosing the app's skin. A placeholder the side menu opens until the screen's own issue fills it.
 */
public class SkinActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_skin;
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
