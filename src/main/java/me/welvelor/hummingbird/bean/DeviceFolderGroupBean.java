/*
 * Wraps one of three payloads under a type tag: a single device, a folder with its list of
 * devices, or a group. Each constructor sets the tag to match the payload it stores. The setters
 * change the fields and the tag independently, so callers must keep them consistent themselves.
 * Equality and hashing cover the tag and all four payload fields, so two wrappers match only when
 * every part matches.
 */
package me.welvelor.hummingbird.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.FolderBean;
import me.welvelor.hekrsdk.bean.GroupBean;

public class DeviceFolderGroupBean implements Serializable {

    private static final long serialVersionUID = -402334204837442888L;
    public static final int TYPE_DEVICE = 0x01;
    public static final int TYPE_FOLDER = 0x02;
    public static final int TYPE_GROUP = 0x03;

    /**
     * Every constructor assigns this field, so the initializer value is always replaced.
     */
    private int type = TYPE_DEVICE;

    private DeviceBean device;
    private FolderBean folder;
    private List<DeviceBean> devices;
    private GroupBean group;

    public DeviceFolderGroupBean(DeviceBean device) {
        this.device = device;
        this.type = TYPE_DEVICE;
    }

    public DeviceFolderGroupBean(GroupBean groupBean) {
        this.group = groupBean;
        this.type = TYPE_GROUP;
    }

    /**
     * The folder-only constructor starts with an empty list rather than null, so getDevices is
     * non-null here; the device and group constructors leave devices null.
     */
    public DeviceFolderGroupBean(FolderBean folderBean) {
        this.folder = folderBean;
        this.type = TYPE_FOLDER;
        this.devices = new ArrayList<>();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public FolderBean getFolder() {
        return folder;
    }

    public void setFolder(FolderBean folder) {
        this.folder = folder;
    }

    public DeviceFolderGroupBean(String mainText, String subText, List<DeviceBean> devices) {
        this.folder = new FolderBean();
        this.type = TYPE_FOLDER;

        this.devices = new ArrayList<>();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    /**
     * The given list is copied into a new ArrayList, so later changes to the caller's list do not
     * show here; a null list yields an empty one.
     */
    public DeviceFolderGroupBean(FolderBean folderBean, List<DeviceBean> devices) {
        this.folder = folderBean;
        this.type = TYPE_FOLDER;

        this.devices = new ArrayList<>();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    public GroupBean getGroup() {
        return group;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    /**
     * Returns the internal list itself, so a caller that adds devices changes this bean's equality
     * and hash.
     */
    public List<DeviceBean> getDevices() {
        return devices;
    }

    /**
     * Stores the reference without copying and accepts null.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceFolderGroupBean that = (DeviceFolderGroupBean) o;

        // Each field is compared with a null-safe equals. The device list is compared with
        // List.equals, which is order-sensitive, so the same devices in a different order are
        // unequal.
        if (type != that.type) return false;
        if (device != null ? !device.equals(that.device) : that.device != null) return false;
        if (folder != null ? !folder.equals(that.folder) : that.folder != null) return false;
        if (devices != null ? !devices.equals(that.devices) : that.devices != null) return false;
        return group != null ? group.equals(that.group) : that.group == null;

    }

    @Override
    public int hashCode() {
        // Mirrors equals field by field with the 31 multiplier, so equal beans hash alike. Because
        // the hash follows the mutable list, changing the list while the bean sits in a hash set
        // leaves it under a stale hash.
        int result = type;
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (folder != null ? folder.hashCode() : 0);
        result = 31 * result + (devices != null ? devices.hashCode() : 0);
        result = 31 * result + (group != null ? group.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceFolderGroupBean{" +
                "type=" + type +
                ", device=" + device +
                ", folder=" + folder +
                ", devices=" + devices +
                ", group=" + group +
                '}';
    }
}
