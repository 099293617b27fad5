/*
 * Pairs a folder's id with its display name as plain strings. DeviceBean.folderId refers to this
 * folderId. Both fields are null until set.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A folder of the user's devices.
 */
public class FolderBean implements Serializable {
    private String folderId;
    private String folderName;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
