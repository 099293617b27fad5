package me.welvelor.hummingbird.bean;

/**
 * Holds a drawable resource id and its label text; both come only from the constructor or the
 * setters.
 */
public class BottomBean {
    private int drawableId;

    private String text;

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    /**
     * Returns the label text, despite the getter's name.
     */
    public String getString() {
        return text;
    }

    public void setString(String text) {
        this.text = text;
    }

    public BottomBean(int drawableId, String text) {
        this.drawableId = drawableId;
        this.text = text;
    }
}
