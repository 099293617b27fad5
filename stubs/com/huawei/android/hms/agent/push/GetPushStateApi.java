/*
 * Stand-in for Huawei HMS Agent's GetPushStateApi (com.huawei.android.hms.agent.push), a push
 * service that no registry serves: asks for the push state, which reaches the app's PushReceiver.
 */
package com.huawei.android.hms.agent.push;

import com.huawei.android.hms.agent.HMSAgent;

public class GetPushStateApi {

    public void getPushState() {
        HMSAgent.Push.getPushState();
    }
}
