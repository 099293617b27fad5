package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * An advertisement the cloud hands the weather card: a title and the page it opens.
 */
public class AdvertisingBean implements Serializable {
    /**
     * Renaming a field alters the Java serialized form, so earlier serialized copies will fail to
     * load.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
