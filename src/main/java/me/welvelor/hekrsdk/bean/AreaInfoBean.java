/*
 * Serializable bean with five string fields, each read and written through a plain getter and
 * setter with no checks, so any field may stay null or be overwritten in any order.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The user's area and domain that the domain service answers (its dcInfo).
 */
public class AreaInfoBean implements Serializable {
    private String fromDC;
    private String dc;
    private String area;
    private String fromArea;
    private String domain;

    public String getFromDC() {
        return fromDC;
    }

    public void setFromDC(String fromDC) {
        this.fromDC = fromDC;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFromArea() {
        return fromArea;
    }

    public void setFromArea(String fromArea) {
        this.fromArea = fromArea;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        // Concatenation prints unset fields as the text null, and it lists dc, area and domain
        // before fromDC and fromArea rather than in declaration order.
        return "AreaInfoBean{dc=" + dc + ", area=" + area + ", domain=" + domain + ", fromDC=" + fromDC + ", fromArea=" + fromArea + "}";
    }
}
