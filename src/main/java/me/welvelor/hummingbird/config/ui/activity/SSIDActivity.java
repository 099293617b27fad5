package me.welvelor.hummingbird.config.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.SSIDSpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;

/**
 * The Wi-Fi that new devices join, opened by the main screen's "add device": its name (the phone's
 * Wi-Fi to begin with) and password (remembered for each name), then ConfigActivity with the extras
 * ssid and password. With "configType" 2 (soft-AP) the pin code comes first, while the phone is
 * still on that Wi-Fi (pinCode, empty when the cloud gave none); the user then joins the device's
 * hotspot and ConfigActivity hands the Wi-Fi over there.
 */
public class SSIDActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SSIDActivity";
    private int configType;
    private EditText ssidText;
    private EditText passwordText;

    @Override
    public int bindLayout() {
        return R.layout.activity_ssid;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        configType = intent.getIntExtra("configType", 1);
        SSIDSpCache.init(this);
    }

    @Override
    public void initView() {
        ssidText = (EditText) findViewById(R.id.et_ssid);
        passwordText = (EditText) findViewById(R.id.et_pwd);
        if (configType == 2) {
            ((TextView) findViewById(R.id.tv_tip)).setText(R.string.ssid_tip_soft_ap);
        }
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
        if (!ssid.startsWith("<")) {
            ssidText.setText(ssid);
            passwordText.setText(SSIDSpCache.getString(ssid, ""));
        }
    }

    @Override
    public void onClick(View v) {
        final String ssid = ssidText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            showToast(R.string.ssid_empty);
            return;
        }
        SSIDSpCache.putString(ssid, password);
        final Intent config = new Intent(this, ConfigActivity.class).putExtra("ssid", ssid).putExtra("password", password)
                .putExtra("configType", configType);
        if (configType != 2) {
            startActivity(config);
            finish();
            return;
        }
        showProgress();
        HekrUserAction.getInstance(this).getPinCode(this, TAG, ssid, new HekrUser.GetPinCodeListener() {
            @Override
            public void getSuccess(final String pinCode) {
                dismissProgress();
                new TitleMessageSingleButtonAlertDialog(SSIDActivity.this).builder().setMsg(getString(R.string.ssid_join_hotspot))
                        .setPositiveButton(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(config.putExtra("pinCode", pinCode));
                                finish();
                            }
                        }).show();
            }

            @Override
            public void getFail(int errorCode) {
                getFailInSuccess();
            }

            @Override
            public void getFailInSuccess() {
                dismissProgress();
                startActivity(config.putExtra("pinCode", ""));
                finish();
            }
        });
    }
}
