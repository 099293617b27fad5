package me.welvelor.hekrsdk.event;

/**
 * Posted when the user is logged out (e.g. the session ran out), so the screens go back to the
 * log-in.
 */
public class LogoutEvent {
    /**
     * Final, so each event keeps the one flag it was built with.
     */
    private final boolean logout;

    public LogoutEvent(boolean logout) {
        this.logout = logout;
    }

    public boolean isLogout() {
        return logout;
    }
}
