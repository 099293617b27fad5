/*
 * Serializable value object describing a device alert. It holds the target page, notification id,
 * device, title, message, push flag, error number and raw push JSON. The constructor sets all
 * eight fields. Each field also has a getter and setter, so a holder can change the event after it
 * is built. toString prints every field for logging.
 */
package me.welvelor.hummingbird.event;

import java.io.Serializable;

import me.welvelor.hekrsdk.bean.DeviceBean;

public class DeviceAlertEvent implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting stored or passed instances
     * when the class changes in compatible ways.
     */
    private static final long serialVersionUID = -5328167556800828525L;
    private int whichPage;
    private int notifyId;
    /**
     * Not transient, so serializing the event succeeds only if this DeviceBean is itself
     * Serializable or null.
     */
    private DeviceBean deviceBean;
    private String title;
    private String message;
    private boolean pushFlag;
    private int errno;
    private String pushJsonMessage;

    /**
     * No field is checked, so null strings, a null device and any int values are stored as given.
     */
    public DeviceAlertEvent(final int whichPage,
                            final int notifyId,
                            final DeviceBean deviceBean,
                            final String title,
                            final String message,
                            final boolean pushFlag,
                            final int errno,
                            final String pushJsonMessage) {
        this.whichPage = whichPage;
        this.notifyId = notifyId;
        this.deviceBean = deviceBean;
        this.title = title;
        this.message = message;
        this.pushFlag = pushFlag;
        this.errno = errno;
        this.pushJsonMessage = pushJsonMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushJsonMessage() {
        return pushJsonMessage;
    }

    public void setPushJsonMessage(String pushJsonMessage) {
        this.pushJsonMessage = pushJsonMessage;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(boolean pushFlag) {
        this.pushFlag = pushFlag;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getWhichPage() {
        return whichPage;
    }

    public void setWhichPage(int whichPage) {
        this.whichPage = whichPage;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and null fields print as null. The device
        // prints through its own toString.
        return "DeviceAlertEvent{" +
                "whichPage=" + whichPage +
                ", notifyId=" + notifyId +
                ", deviceBean=" + deviceBean +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", pushFlag=" + pushFlag +
                ", errno=" + errno +
                ", pushJsonMessage='" + pushJsonMessage + '\'' +
                '}';
    }
}
