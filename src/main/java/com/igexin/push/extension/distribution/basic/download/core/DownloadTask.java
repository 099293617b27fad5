package com.igexin.push.extension.distribution.basic.download.core;

import android.content.ContentValues;

import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;

/**
 * One download: where it comes from, where it goes, how far it is, and its row in the
 * "download" table. State 0 is new, 1 begun (a run resumes from the file), 2 complete.
 */
public class DownloadTask {

    /**
     * The state onDownloadComplete sets before its last update; a row with state 2 has the whole
     * file on disk.
     */
    public static final int STATE_COMPLETE = 2;

    private final int id;
    private final String name;
    private final String url;
    private final DownloadListener listener;
    private String filePath;
    /**
     * Stays -1 until a size is set. With -1 or 0, hasEnoughSpace sees a size still to come of zero
     * or less, so any free space passes.
     */
    private long fileSize = -1;
    private long downloadedSize;
    private int state;
    private String eTag;

    /**
     * A new task has state 0, no file path, no ETag and 0 bytes on disk.
     */
    public DownloadTask(int id, String name, String url, DownloadListener listener) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.listener = listener;
    }

    /**
     * The persisted fields, keyed by the columns of the "download" table.
     */
    public ContentValues toContentValues() {
        // The keys must match the columns DownloadHelper creates. A new field needs a column there
        // and a raised database version.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("url", url);
        values.put("file_path", filePath);
        values.put("file_size", fileSize);
        values.put("downloaded_size", downloadedSize);
        values.put("state", state);
        values.put("etag", eTag);
        return values;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The whole size in bytes: -1 until known, 0 for a chunked reply. */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * The total is a long, so it keeps counting past 2 GiB even though each delta is an int.
     */
    public void addDownloadedSize(int delta) {
        downloadedSize += delta;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
