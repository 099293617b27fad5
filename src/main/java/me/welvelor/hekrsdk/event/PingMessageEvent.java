package me.welvelor.hekrsdk.event;

/**
 * The result of pinging a host: whether it answered, the ping's output (or the host, on failure)
 * and the host.
 */
public class PingMessageEvent {
    private final String message;
    private final boolean pingResult;
    private final String host;

    /**
     * The argument order is message, result, host, unlike PingResultBean's order of host, success,
     * message.
     */
    public PingMessageEvent(String message, boolean pingResult, String host) {
        this.message = message;
        this.pingResult = pingResult;
        this.host = host;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True means the host answered.
     */
    public boolean getPingResult() {
        return pingResult;
    }

    public String getHost() {
        return host;
    }
}
