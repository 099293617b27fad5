/*
 * Holds one ping outcome. It is fixed at construction because the fields have no setters. message
 * carries whatever text the caller passed, with no parsing here.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The result of a ping.
 */
public class PingResultBean implements Serializable {
    private String host;
    private boolean success;
    private String message;

    public PingResultBean(String host, boolean success, String message) {
        this.host = host;
        this.success = success;
        this.message = message;
    }

    public String getHost() {
        return host;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
