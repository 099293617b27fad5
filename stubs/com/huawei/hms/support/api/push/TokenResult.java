/*
 * Stand-in for Huawei HMS's TokenResult (com.huawei.hms.support.api.push), a push service that no
 * registry serves: a successful token request (the token itself reaches the PushReceiver).
 */
package com.huawei.hms.support.api.push;

public class TokenResult {

    @Override
    public String toString() {
        return "TokenResult{statusCode=0}";
    }
}
