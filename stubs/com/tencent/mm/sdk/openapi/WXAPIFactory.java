/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), sign-in with WeChat that
 * no registry serves. There is no WeChat app here: nobody is signed in unless a test's own call
 * to authResult puts a sign-in answer into the intent that opens the app's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

    /**
     * Test hook (not part of the real SDK): puts WeChat's answer to a sign-in into the intent and
     * returns it; with a code the user agreed (ERR_OK), with null the user cancelled.
     */
    public static Intent authResult(Intent intent, String code) {
        return intent.putExtra(EXTRA_ERR_CODE, code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK)
                .putExtra(EXTRA_CODE, code);
    }

    /**
     * appId and checkSignature are ignored; nothing is registered or checked against the WeChat
     * app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                handler.onResp(resp);
                return true;
            }

            /** No WeChat app here to take the request. */
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
