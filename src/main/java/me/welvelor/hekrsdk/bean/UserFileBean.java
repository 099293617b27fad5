/*
 * Wraps the content list of one page of files. The list is returned as stored and is null when the
 * answer carried none. Each entry is a nested ContentBean, which is distinct from FileBean.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's uploaded files.
 */
public class UserFileBean implements Serializable {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    /**
     * One uploaded file.
     */
    public static class ContentBean implements Serializable {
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
}
