package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * What the cloud knows of a device's pending features; here the state of a Wi-Fi change.
 */
public class DeviceFeaturesBean implements Serializable {
    /**
     * Null until it is set, so check it before reading a status.
     */
    private ChangeWIFIBean changeWIFI;

    public ChangeWIFIBean getChangeWIFI() {
        return changeWIFI;
    }

    public void setChangeWIFI(ChangeWIFIBean changeWIFI) {
        this.changeWIFI = changeWIFI;
    }

    /**
     * A Wi-Fi change: status 1 done, 4 to 6 failed, anything else still going.
     */
    public static class ChangeWIFIBean implements Serializable {
        /**
         * Stays 0 when it is never set, which the class comment counts as still going.
         */
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Shows only the status.
            return "ChangeWIFI{status=" + status + "}";
        }
    }
}
