/*
 * Names of the page, download and temporary-zip paths that FileUtil and DownLoadH5 build on.
 */
package me.welvelor.hekrweb.utils;

public class Constants {

    /**
     * 网页资源解压后存放的目录
     */
    static final String SOURCE_DIR = "resource";

    static final String DOWNLOAD_DIR = "download";

    /**
     * 网页下载后解压的临时文件路径
     */
    static final String ZIP_FIlE = "temp.zip";

}
