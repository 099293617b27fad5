/*
 * Carries one listed device as plain properties and supports Java serialization. A device is
 * either a directly connected device or a gateway's sub-device. A sub-device keeps its gateway in
 * parentDevTid. A gateway keeps its children in subDevices. The second constructor turns a
 * GateWaySubDeviceBean into this common type so both kinds can share one list.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A device of the user as the cloud lists it: its ids, names, product, page and state.
 */
public class DeviceBean implements Serializable {
    private String devTid;
    private String ctrlKey;
    private String name;
    private String cidName;
    private String logo;
    /**
     * A primitive, so a device whose state was never set reads as offline (false).
     */
    private boolean online;
    private String ownerUid;
    private String devType;
    private String folderId;
    private String categoryName;
    private String productName;
    private String productPublicKey;
    private String androidH5Page;
    private String androidPageZipURL;
    /**
     * May be null when no data-centre info was set; callers must check before calling
     * getConnectHost().
     */
    private DCInfoBean dcInfo;
    private String mac;
    /** A sub-device's gateway. */
    private String parentDevTid;
    /** A gateway's sub-devices. */
    private List<GateWaySubDeviceBean> subDevices;

    /**
     * Leaves every field at its default: strings, dcInfo and subDevices null, online false.
     */
    public DeviceBean() {
    }

    /**
     * A device for a sub-device of a gateway, under the sub-device's own id and its gateway's; the
     * caller fills in the rest.
     */
    public DeviceBean(GateWaySubDeviceBean subDevice) {
        // Only the two ids are copied. Name, logo, online and the product fields of the sub-device
        // stay at their defaults until the caller sets them. A null subDevice throws
        // NullPointerException here.
        this.devTid = subDevice.getDevTid();
        // For a directly connected device this stays null, which is how the two kinds can be told
        // apart.
        this.parentDevTid = subDevice.getParentDevTid();
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCidName() {
        return cidName;
    }

    public void setCidName(String cidName) {
        this.cidName = cidName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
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

    public DCInfoBean getDcInfo() {
        return dcInfo;
    }

    public void setDcInfo(DCInfoBean dcInfo) {
        this.dcInfo = dcInfo;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getParentDevTid() {
        return parentDevTid;
    }

    public void setParentDevTid(String parentDevTid) {
        this.parentDevTid = parentDevTid;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this bean. It
     * is null when never set.
     */
    public List<GateWaySubDeviceBean> getSubDevices() {
        return subDevices;
    }

    public void setSubDevices(List<GateWaySubDeviceBean> subDevices) {
        this.subDevices = subDevices;
    }
}
