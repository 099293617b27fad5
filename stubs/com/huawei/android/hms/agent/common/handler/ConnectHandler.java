/*
 * Stand-in for Huawei HMS Agent's ConnectHandler (com.huawei.android.hms.agent.common.handler), a
 * push service that no registry serves: receives the result code of a connect.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
