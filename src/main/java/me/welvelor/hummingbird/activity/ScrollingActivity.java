package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;

/**
 * The main screen (device list, side menu, weather).
 */
public class ScrollingActivity extends BaseActivity {

    /** Brings the main screen back with the intent's extras (placeholder until the screen's own branch). */
    public static void startScrollActivity(Activity activity, Intent intent) {
        activity.startActivity(intent.setClass(activity, ScrollingActivity.class));
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_scrolling;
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
