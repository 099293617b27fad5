/*
 * Holds a logo id and a bound flag as a mutable pair; the id field starts at -1, but the
 * constructor always overwrites it with its argument.
 */
package me.welvelor.hummingbird.bean;

public class BindManageBean {

    private int logoId = -1;

    private boolean isBind;

    public BindManageBean(int logoId, boolean isBind) {
        this.logoId = logoId;
        this.isBind = isBind;
    }

    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }
}
