/*
 * Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg), sign-in with WeChat that
 * no registry serves: a sign-in request, and the answer carrying the authorisation code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** The app's sign-in request: what it asks to see of the user (scope). */
    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
