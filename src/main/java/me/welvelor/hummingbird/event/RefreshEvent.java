package me.welvelor.hummingbird.event;

/**
 * Asks the screens to reload (the tag says what: 2 the user's profile; otherwise the device list).
 */
public class RefreshEvent {
    private final int refreshTag;

    /**
     * 2 reloads the user's profile; any other value reloads the device list.
     */
    public RefreshEvent(int refreshTag) {
        this.refreshTag = refreshTag;
    }

    public int getRefreshTag() {
        return refreshTag;
    }
}
