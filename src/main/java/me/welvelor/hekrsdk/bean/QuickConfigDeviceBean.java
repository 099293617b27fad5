package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A device found for quick binding on the user's Wi-Fi.
 */
public class QuickConfigDeviceBean implements Serializable {
    /**
     * Both fields are null until set, and the class checks neither of them.
     */
    private String ctrlKey;
    private String name;

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
