package me.welvelor.hummingbird.event;

/**
 * Posted when a push says others ask to be authorized for the user's devices; the notification
 * shown for it (notifyId) is cleared once the user has answered.
 */
public class PushEvent {
    private final boolean push;
    private final int notifyId;

    /**
     * notifyId is the notification to clear once the user has answered.
     */
    public PushEvent(boolean push, int notifyId) {
        this.push = push;
        this.notifyId = notifyId;
    }

    public boolean isPush() {
        return push;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
