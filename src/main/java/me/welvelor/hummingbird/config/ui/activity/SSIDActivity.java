/*
 * Reads the location state, then fills the two fields through showWifi; the next button saves the
 * password under the trimmed name before starting ConfigActivity. configType is read once from the
 * launching intent, and both initView and onClick branch on it. ssidText and passwordText are
 * looked up in initView and then used by showWifi and onClick. Coming back from the location
 * settings screen runs initData again, so the check and any dialog repeat.
 */
package me.welvelor.hummingbird.config.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.SSIDSpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.NetworkUtil;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;

/**
 * The Wi-Fi that new devices join, opened by the main screen's "add device": its name (the phone's
 * Wi-Fi to begin with) and password (remembered for each name), then ConfigActivity with the extras
 * ssid and password. With "configType" 2 (soft-AP) the pin code comes first, while the phone is
 * still on that Wi-Fi (pinCode, empty when the cloud gave none); the user then joins the device's
 * hotspot and ConfigActivity hands the Wi-Fi over there. The phone's Wi-Fi name needs location: with
 * location off the user is offered its settings, without the permission it is asked for; on a 5 GHz
 * Wi-Fi the user is told that devices join a 2.4 GHz one.
 */
public class SSIDActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SSIDActivity";
    /**
     * Request code for the location settings screen; onActivityResult matches on it whatever the
     * result code is.
     */
    private static final int LOCATION_SETTINGS = 1;
    private int configType;
    private EditText ssidText;
    private EditText passwordText;

    @Override
    public int bindLayout() {
        return R.layout.activity_ssid;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Any value but 2, including the default 1 when the extra is missing, takes the plain path
        // in onClick that starts ConfigActivity at once.
        configType = intent.getIntExtra("configType", 1);
        // Set up here, before showWifi reads or onClick writes a remembered password.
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
        // Location off offers its settings, a missing permission is asked for, and any other state
        // reads the Wi-Fi right away.
        switch (NetworkUtil.checkLocationPermission(this)) {
            case NetworkUtil.WIFI_LOCATION_CLOSED_FUNCITON:
                new TitleMessageDoubleButtonAlertDialog(this).builder().setMsg(getString(R.string.ssid_location_closed))
                        .setPositiveButton(getString(R.string.ssid_location_settings), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
                            }
                        }).setNegativeButton(null, new View.OnClickListener() {
                            // Declining does nothing here, so showWifi is not called and both
                            // fields stay empty.
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
            case NetworkUtil.WIFI_LOCATION_NO_PERMISSION:
                new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                // RxPermissions reports true only when both permissions were
                                // given; otherwise showWifi is skipped and the user types the
                                // name.
                                if (granted) {
                                    showWifi();
                                }
                            }
                        });
                break;
            default:
                showWifi();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs the check again, so a user who switched location on gets the fields filled, and one
        // who left it off sees the dialog again.
        if (requestCode == LOCATION_SETTINGS) {
            initData();
        }
    }

    /** Fills in the phone's Wi-Fi and its remembered password; a 5 GHz Wi-Fi gets a warning. */
    private void showWifi() {
        String ssid = NetworkUtil.getCurrentSSID(this);
        // A name that fails isValidSSID leaves both fields as they are, yet the 5 GHz check below
        // still runs.
        if (NetworkUtil.isValidSSID(ssid)) {
            ssidText.setText(ssid);
            passwordText.setText(SSIDSpCache.getString(ssid, ""));
        }
        if (NetworkUtil.isWifi5G(this)) {
            new TitleMessageSingleButtonAlertDialog(this).builder().setMsg(getString(R.string.ssid_wifi_5g))
                    .setPositiveButton(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the name is trimmed; the password is taken exactly as typed, spaces included.
        final String ssid = ssidText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            showToast(R.string.ssid_empty);
            return;
        }
        // Saved before either branch, so the password is remembered even when the pin code request
        // then fails; an empty password is stored too.
        SSIDSpCache.putString(ssid, password);
        final Intent config = new Intent(this, ConfigActivity.class).putExtra("ssid", ssid).putExtra("password", password)
                .putExtra("configType", configType);
        if (configType != 2) {
            startActivity(config);
            finish();
            return;
        }
        // Stays up until one of the listener's callbacks dismisses it.
        showProgress();
        // Asked for while the phone is still on the entered Wi-Fi, before the user switches to the
        // device's hotspot.
        HekrUserAction.getInstance(this).getPinCode(this, TAG, ssid, new HekrUser.GetPinCodeListener() {
            @Override
            public void getSuccess(final String pinCode) {
                dismissProgress();
                new TitleMessageSingleButtonAlertDialog(SSIDActivity.this).builder().setMsg(getString(R.string.ssid_join_hotspot))
                        .setPositiveButton(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The pin code is added to the shared intent only when the user
                                // taps the dialog's button.
                                startActivity(config.putExtra("pinCode", pinCode));
                                finish();
                            }
                        }).show();
            }

            @Override
            public void getFail(int errorCode) {
                // A failure with a code is handled like getFailInSuccess: ConfigActivity starts at
                // once with an empty pinCode and no dialog.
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
