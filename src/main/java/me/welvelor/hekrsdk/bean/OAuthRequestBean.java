/*
 * Describes one pending authorization request. It covers the device asked for (devTid, ctrlKey,
 * deviceName), the requester (grantee, granteeName, granteeAvater) and registerId. All fields are
 * plain strings except the nested avatar bean, and all are null until set.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A request by another user (the grantee) to be authorized to use one of the user's devices.
 */
public class OAuthRequestBean implements Serializable {
    private String devTid;
    private String ctrlKey;
    private String deviceName;
    private String registerId;
    private String grantee;
    private String granteeName;
    /**
     * May be null when the request carries no picture. getGranteeAvater().getSmall() then throws
     * NullPointerException, so check it first.
     */
    private GranteeAvaterBean granteeAvater;

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getGrantee() {
        return grantee;
    }

    public void setGrantee(String grantee) {
        this.grantee = grantee;
    }

    public String getGranteeName() {
        return granteeName;
    }

    public void setGranteeName(String granteeName) {
        this.granteeName = granteeName;
    }

    public GranteeAvaterBean getGranteeAvater() {
        return granteeAvater;
    }

    public void setGranteeAvater(GranteeAvaterBean granteeAvater) {
        this.granteeAvater = granteeAvater;
    }

    /**
     * The grantee's avatar picture.
     */
    public static class GranteeAvaterBean implements Serializable {
        /**
         * The address of the small picture, kept as a string; null until set.
         */
        private String small;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }
    }
}
