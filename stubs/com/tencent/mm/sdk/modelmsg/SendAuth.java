/*
 * Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg), sign-in with WeChat that
 * no registry serves: the answer to a sign-in request, carrying the authorisation code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Resp extends BaseResp {
        public String code;
    }
}
