/*
 * Carries one flag saying whether LAN use is enabled, set at construction and changeable later.
 */
package me.welvelor.hummingbird.event;

public class LanEvent {
    private boolean isLANEnable;

    public LanEvent(final boolean isLANEnable) {
        this.isLANEnable = isLANEnable;
    }

    public boolean isLANEnable() {
        return isLANEnable;
    }

    public void setLANEnable(final boolean LANEnable) {
        isLANEnable = LANEnable;
    }
}
