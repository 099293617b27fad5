package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;

/**
 * The scanner a device page opens (its qrScan): it answers RESULT_OK with the code in the extra
 * "result". No camera decodes codes here, so the code is typed in; back closes the screen.
 */
public class CaptureActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_capture;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListeners() {
        // Back sets no result, so the caller gets RESULT_CANCELED.
        findViewById(R.id.capture_back).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.capture_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(R.id.capture_code)).getText().toString().trim();
                // Empty or whitespace-only input does nothing: the screen stays open and no result
                // is set.
                if (!code.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra("result", code));
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
    }
}
