/*
 * Holds one outside service's three string keys as plain settable properties. A key that was never
 * set stays null. The class is Serializable, so the bean can go through Java serialization.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * Keys of an outside service (social log-in, push) from the raw config.
 */
public class ConfigBean implements Serializable {
    private String appId;
    private String appKey;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
