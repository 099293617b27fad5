/*
 * Stand-in for Huawei HMS Agent's GetTokenHandler (com.huawei.android.hms.agent.push.handler), a
 * push service that no registry serves: receives the result of a token request; the token itself
 * reaches the app's PushReceiver.
 */
package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

public interface GetTokenHandler {

    void onResult(int rst, TokenResult result);
}
