package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.CheckNetWorkFragment;

/**
 * Network check screen, opened from the entry screen: holds CheckNetWorkFragment, which checks the
 * phone's network, the node and the cloud's hosts. No device is at hand there, so the device's
 * Wi-Fi shows as not connected and no pin code is shown.
 */
public class NetWorkCheckActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_net_work_check;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    /**
     * After a recreation the fragment manager has put the fragment back already.
     */
    @Override
    public void initView() {
        if (getSupportFragmentManager().findFragmentById(R.id.net_work_check_content) == null) {
            // false and null: the device's Wi-Fi shows as not connected and no pin code is shown,
            // since no device is at hand here.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.net_work_check_content, CheckNetWorkFragment.newInstance(false, null)).commit();
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }
}
