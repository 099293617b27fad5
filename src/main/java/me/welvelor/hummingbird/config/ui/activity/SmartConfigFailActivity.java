package me.welvelor.hummingbird.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * Why a set-up failed: the likely reasons for the step it failed at (extra "error", 0 to 4, as
 * ConfigModel numbers them; 0 when no device answered) and the Wi-Fi it was for (extra "ssid", when
 * known).
 */
public class SmartConfigFailActivity extends BaseActivity {
    private int error;
    private String ssid;

    @Override
    public int bindLayout() {
        return R.layout.activity_smart_config_fail;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // A missing extra gives 0, which reads as "no device answered".
        error = intent.getIntExtra("error", 0);
        ssid = intent.getStringExtra("ssid");
    }

    @Override
    public void initView() {
        // The step is clamped into the array: with 5 reasons, -1 shows the first and 7 shows the
        // last.
        String[] reasons = getResources().getStringArray(R.array.smart_config_fail_reasons);
        ((TextView) findViewById(R.id.tv_reason)).setText(reasons[Math.max(0, Math.min(error, reasons.length - 1))]);
        // Without an ssid, the Wi-Fi line keeps its layout text.
        if (ssid != null) {
            ((TextView) findViewById(R.id.tv_ssid)).setText(getString(R.string.smart_config_fail_ssid, ssid));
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
