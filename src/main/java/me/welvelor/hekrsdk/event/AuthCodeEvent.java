package me.welvelor.hekrsdk.event;

/**
 * Posted when a third-party log-in hands back its authorization code; type names the service
 * (1 Weixin).
 */
public class AuthCodeEvent {
    /**
     * Both fields are final, so the event cannot change after it is posted.
     */
    private final int type;
    private final String authCode;

    public AuthCodeEvent(int type, String authCode) {
        this.type = type;
        this.authCode = authCode;
    }

    public int getType() {
        return type;
    }

    public String getAuthCode() {
        return authCode;
    }
}
