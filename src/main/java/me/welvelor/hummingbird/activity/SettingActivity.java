/*
 * Settings screen: the layout's fl_setting container holds one PreferenceFragment, and the title
 * bar's back button closes the activity. initParams and initData have nothing to do.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.PreferenceFragment;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * The app's settings: hosts {@link PreferenceFragment} (folders, linked accounts, push, the debug
 * overlay, the test site and the debug log).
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
    @SuppressWarnings("deprecation")
    public void initView() {
        // After a rotation or restore, the framework re-adds the fragment it saved. A new one is
        // added only when the container is empty, because replacing the restored fragment would
        // discard its state.
        if (getFragmentManager().findFragmentById(R.id.fl_setting) == null) {
            getFragmentManager().beginTransaction().replace(R.id.fl_setting, new PreferenceFragment()).commit();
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
