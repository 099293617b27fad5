/*
 * Holds one sub-device entry as listed under its gateway. It stores the sub-device's own id, its
 * names and product data, plus its gateway's id (parentDevTid) and control key (parentCtrlKey).
 * DeviceBean(GateWaySubDeviceBean) copies only devTid and parentDevTid from here. Every other
 * field, including devName, logo and online, has to be copied by the caller if the device list
 * should show it.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A device behind a gateway, as the cloud lists it under the gateway.
 */
public class GateWaySubDeviceBean implements Serializable {
    private String devTid;
    /**
     * Corresponds to DeviceBean's name field, which has a different property name, so the value is
     * not carried over by matching names.
     */
    private String devName;
    private String devType;
    private String folderId;
    private String categoryName;
    private String productName;
    private String logo;
    private String parentDevTid;
    /**
     * The gateway's control key, not one of the sub-device's own. DeviceBean has only ctrlKey, so
     * a caller that converts must decide which key to put there.
     */
    private String parentCtrlKey;
    private String productPublicKey;
    private String androidH5Page;
    private String androidPageZipURL;
    /**
     * Primitive, so an entry with no state reads as offline (false).
     */
    private boolean online;

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getParentCtrlKey() {
        return parentCtrlKey;
    }

    public void setParentCtrlKey(String parentCtrlKey) {
        this.parentCtrlKey = parentCtrlKey;
    }

    public String getParentDevTid() {
        return parentDevTid;
    }

    public void setParentDevTid(String parentDevTid) {
        this.parentDevTid = parentDevTid;
    }

    public String getProductPublicKey() {
        return productPublicKey;
    }

    public void setProductPublicKey(String productPublicKey) {
        this.productPublicKey = productPublicKey;
    }

    public String getAndroidH5Page() {
        return androidH5Page;
    }

    public void setAndroidH5Page(String androidH5Page) {
        this.androidH5Page = androidH5Page;
    }

    public String getAndroidPageZipURL() {
        return androidPageZipURL;
    }

    public void setAndroidPageZipURL(String androidPageZipURL) {
        this.androidPageZipURL = androidPageZipURL;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
