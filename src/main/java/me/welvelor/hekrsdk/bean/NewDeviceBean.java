/*
 * Reports one device from a provisioning run by id, bind result and logo. bindResultCode is a
 * primitive int. A bean whose code was never set therefore reads 0, the same value as a successful
 * bind.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A device that a provisioning run bound (bindResultCode 0) or failed to bind (1).
 */
public class NewDeviceBean implements Serializable {
    private String devTid;
    private int bindResultCode;
    private String logo;

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public int getBindResultCode() {
        return bindResultCode;
    }

    public void setBindResultCode(int bindResultCode) {
        this.bindResultCode = bindResultCode;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
