package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import org.xwalk.core.XWalkInitializer;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.action.TcpUtil;
import me.welvelor.hekrsdk.bean.AreaInfoBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.RLFragment;
import me.welvelor.sdk.HekrSDK;

/**
 * The launcher: starts the web engine, asks for the permissions, learns the user's cloud domain,
 * then shows the entry screen, or the main screen when a user is logged in.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private static final String DEFAULT_DOMAIN = "welvelor.me";

    @Override
    public int bindLayout() {
        return R.layout.activity_main;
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

    /**
     * The permission answer, granted or not, goes on to {@link #getServerSite}.
     */
    @Override
    public void initData() {
        // The web engine starts on its own here, and the permission request goes on without
        // waiting for it.
        new XWalkInitializer(new XWalkInitStateListener(this), this).initAsync();
        new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new PermissionResultConsumer(this));
    }

    /**
     * Asks the domain service for the user's domain and data centre and keeps them (SpCache
     * "domain", "dc"); when it fails, the domain kept before (or the default) stays. The online
     * site is then set to that domain, unless the test site is on.
     */
    void getServerSite() {
        new TcpUtil().getAreaInfo(new TcpUtil.GetAreaInfo() {
            @Override
            public void doSuccess(AreaInfoBean areaInfoBean, long fetchTime) {
                // A null answer leaves the kept domain and data centre as they were.
                if (areaInfoBean != null) {
                    SpCache.putString("domain", areaInfoBean.getDomain());
                    SpCache.putString("dc", areaInfoBean.getDc());
                }
                goOn();
            }

            @Override
            public void doFail(int errorCode, String errorMessage, long fetchTime) {
                Log.e(TAG, "Get domain fail: " + errorCode + " " + errorMessage);
                goOn();
            }
        });
    }

    private void goOn() {
        // The answer can come after the screen is closed, and then no screen or fragment should
        // open from it.
        if (isFinishing()) {
            return;
        }
        // With the test site on, the fetched domain is still kept but is not applied.
        if (!HekrSDK.isTestSite()) {
            // DEFAULT_DOMAIN is used only when no domain was ever kept.
            String domain = SpCache.getString("domain", DEFAULT_DOMAIN);
            ConstantsUtil.setDomain(false, domain);
            HekrSDK.setOnlineSite(domain);
        }
        // A kept token counts as a logged-in user. It is not checked with the cloud here.
        if (!TextUtils.isEmpty(HekrUserAction.getInstance(this).getJWT_TOKEN())) {
            startActivity(new Intent(this, ScrollingActivity.class));
            finish();
        } else {
            // The answer may come after the state was saved. A plain commit would then throw, so
            // this one allows the state loss.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, new RLFragment()).commitAllowingStateLoss();
        }
    }
}
