/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), sign-in with WeChat that no
 * registry serves: reads WeChat's answer from the intent that opened the app's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Hands the sign-in answer in the intent to the handler; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /**
     * Hands a request (e.g. a sign-in) to WeChat; false when it was not sent.
     */
    boolean sendReq(BaseReq req);
}
