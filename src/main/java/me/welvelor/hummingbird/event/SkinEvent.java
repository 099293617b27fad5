package me.welvelor.hummingbird.event;

/**
 * Posted when the skin changes; carries the skin's colour (one of SkinHelper's SKIN_* strings).
 */
public class SkinEvent {
    private final String color;

    /**
     * One of SkinHelper's SKIN_* strings, not a colour value.
     */
    public SkinEvent(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
