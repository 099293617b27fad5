/*
 * Stand-in for Tingyun's NBSAppAgent (com.networkbench.agent.impl), app monitoring that no
 * registry serves: takes the set-up calls and starts nothing; it monitors and sends nothing.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {
    private static final NBSAppAgent INSTANCE = new NBSAppAgent();

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return INSTANCE;
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void startInApplication(Context context) {
    }

    public static void setUserIdentifier(String userIdentifier) {
    }
}
