/*
 * Holds the configuration state of one device for the config screen. It stores the device tid, the
 * step reached, the step that failed with its error code, and, for the binding step, the result
 * text and the device bean. MyExpandableListAdapter reads current, error, bindMessage and bean to
 * choose each row's text and icons.
 */
package me.welvelor.hummingbird.config.model;

import java.io.Serializable;

import me.welvelor.hekrsdk.bean.DeviceBean;

public class ConfigModel implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7118171759297040518L;

    private String devTid;
    private int current;//当前进度
    private int error;//出错的步骤，-1表示没有出错
    private int errorCode;//错误码
    private boolean isBound;
    /**
     * Raw bind result text; the adapter parses it with getErrorInformation when error is 4.
     */
    private String bindMessage;
    private DeviceBean bean;

    /**
     * isBound, bindMessage and bean stay false or null until their setters run.
     */
    public ConfigModel(String devTid, int current, int error, int errorCode) {
        this.devTid = devTid;
        this.current = current;
        this.error = error;
        this.errorCode = errorCode;
    }

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public String getBindMessage() {
        return bindMessage;
    }

    public void setBindMessage(String bindMessage) {
        this.bindMessage = bindMessage;
    }

    public DeviceBean getBean() {
        return bean;
    }

    public void setBean(DeviceBean bean) {
        this.bean = bean;
    }
}
