/*
 * Pairs an int drawable id with a text label in a mutable holder; both come from the constructor
 * and either can be replaced later through its setter.
 */
package me.welvelor.hummingbird.bean;

public class BottomBean {
    private int drawableId;

    private String text;

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BottomBean(int drawableId, String text) {
        this.drawableId = drawableId;
        this.text = text;
    }
}
