/*
 * Holds one error answer from the cloud as a code, a text and a timestamp. The no-argument
 * constructor leaves code 0, desc null and timestamp 0. The three-argument constructor sets all
 * three at once.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A cloud error answer: its code, text and time.
 */
public class ErrorMsgBean implements Serializable {
    private int code;
    private String desc;
    private long timestamp;

    public ErrorMsgBean() {
    }

    public ErrorMsgBean(int code, String desc, long timestamp) {
        this.code = code;
        this.desc = desc;
        this.timestamp = timestamp;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
