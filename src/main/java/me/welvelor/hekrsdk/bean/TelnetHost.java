package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A host and port to try a TCP connection to.
 */
public class TelnetHost implements Serializable {
    private String host;
    /**
     * Stays 0 until it is set. Nothing here checks the 0 to 65535 port range.
     */
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
