package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A user the signed-in user has authorized to use a device.
 */
public class OAuthListBean implements Serializable {
    /**
     * The grantee's id, stored beside the grantee's name. Both are null until set.
     */
    private String grantee;
    private String granteeName;

    public String getGrantee() {
        return grantee;
    }

    public void setGrantee(String grantee) {
        this.grantee = grantee;
    }

    public String getGranteeName() {
        return granteeName;
    }

    public void setGranteeName(String granteeName) {
        this.granteeName = granteeName;
    }
}
