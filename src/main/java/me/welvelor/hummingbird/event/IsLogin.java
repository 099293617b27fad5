package me.welvelor.hummingbird.event;

/**
 * Posted when a password has been reset: the log-in screen fills in the account.
 */
public class IsLogin {
    private final String username;

    /**
     * The account the log-in screen fills in.
     */
    public IsLogin(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
