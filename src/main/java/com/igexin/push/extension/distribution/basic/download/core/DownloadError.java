package com.igexin.push.extension.distribution.basic.download.core;

/**
 * Why a run ended without the whole file.
 */
public enum DownloadError {
    /** The server answered with an error code or gave no size. */
    SERVER_ERROR,
    /** The connection broke while reading; the partial file stays for a resume. */
    NET_ERROR,
    /** The disk has no room for the rest of the file. */
    SDCARD_FULL,
    /** Anything else. */
    OTHER_ERROR
}
