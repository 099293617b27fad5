/*
 * Names a group by id and display name and lists the devices in it. The list is stored and
 * returned as the same reference, with no copy. It is null until setDeviceList is called, so
 * callers must check before iterating.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of devices that are controlled together.
 */
public class GroupBean implements Serializable {
    private String groupId;
    private String groupName;
    private List<DeviceBean> deviceList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}
