/*
 * Names one uploaded file and the CDN address it is served from. Both are plain strings, null
 * until set. It has the same shape as UserFileBean.ContentBean but is a separate type.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A file the user uploaded to the cloud.
 */
public class FileBean implements Serializable {
    private String fileName;
    private String fileCDNUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileCDNUrl() {
        return fileCDNUrl;
    }

    public void setFileCDNUrl(String fileCDNUrl) {
        this.fileCDNUrl = fileCDNUrl;
    }
}
