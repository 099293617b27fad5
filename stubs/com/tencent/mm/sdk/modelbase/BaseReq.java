/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), sign-in with WeChat that
 * no registry serves: a request from WeChat. The stand-in never sends one.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
