/*
 * Holds one TCP connection try as host, port, success flag and message. It is fixed at
 * construction because there are no setters. It matches PingResultBean with a port added.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The result of a TCP connection try.
 */
public class TelnetResultBean implements Serializable {
    private String host;
    private int port;
    private boolean success;
    private String message;

    public TelnetResultBean(String host, int port, boolean success, String message) {
        this.host = host;
        this.port = port;
        this.success = success;
        this.message = message;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
