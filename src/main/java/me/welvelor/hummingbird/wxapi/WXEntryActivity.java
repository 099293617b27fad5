/*
 * Relays WeChat SDK callbacks. On create or on a new intent, the intent goes to the IWXAPI, which
 * calls back onReq or onResp. Both callbacks finish the activity, and a response first posts an
 * AuthCodeEvent on the default EventBus. Without a configured WeChat app id, the activity logs and
 * closes without creating the API.
 */
package me.welvelor.hummingbird.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.welvelor.hekrsdk.event.AuthCodeEvent;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.Log;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigurationUtil.configWeixin(this)) {
            api = WXAPIFactory.createWXAPI(this, ConfigurationUtil.getWeixinAppId(this), false);
            handleIntent(getIntent());
        } else {
            Log.e("WXEntryActivity", "weixin login but build.properties app_id and app_key is empty");
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current on the reused instance before the new intent is
        // dispatched.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        final int errCode = baseResp.errCode;

        // The code stays null on any error, on a cancel, or when the response is not an auth
        // response, so subscribers still get an event, with a null code.
        String authCode = null;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            try {
                authCode = ((SendAuth.Resp) baseResp).code;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // auth type 1 marks a WeChat login
        EventBus.getDefault().post(new AuthCodeEvent(1, authCode));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
