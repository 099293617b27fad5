/*
 * Stand-in for Tingyun's NBSAppInstrumentation (com.networkbench.agent.impl.instrumentation), app
 * monitoring that no registry serves: the start-up timing hooks do nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

public class NBSAppInstrumentation {

    public static void attachBaseContextBeginIns(Context context) {
    }

    public static void attachBaseContextEndIns() {
    }

    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }
}
