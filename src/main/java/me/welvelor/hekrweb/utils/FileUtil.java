/*
 * Resolves the app's storage folders and deletes folder trees. getAppStorage picks the external
 * cache when external storage is mounted and internal files otherwise, and the two folder getters
 * join Constants names onto it. deleteChildFiles empties a folder, deleteDir removes one, and both
 * recurse through deleteDirWihtFile.
 */
package me.welvelor.hekrweb.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static File getAppStorage(Context context) {
        File appDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appDir = context.getExternalCacheDir();
        } else {
            appDir = context.getFilesDir();
        }
        return appDir;
    }

    public static File getHtmlSourceDirectory(Context context) {
        return new File(getAppStorage(context), Constants.SOURCE_DIR);
    }

    public static File getDownloadDirectory(Context context) {
        return new File(getAppStorage(context), Constants.DOWNLOAD_DIR);
    }

    /**
     * 清除目录下所有文件
     */
    public static void deleteChildFiles(File dir) {
        // The folder itself stays and only its files and subfolders go, which lets ZipUtil unpack
        // into an existing, emptied folder.
        if (!dir.exists()) return;

        File files[] = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirWihtFile(file); // 递规的方式删除文件夹
            } else {
                file.delete(); // 删除所有文件
            }
        }
    }

    /**
     * 递归删除目录及其下所有文件
     */
    private static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;

        // Children are removed first because File.delete fails on a folder that still holds
        // entries.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
        }
        dir.delete(); // 删除目录本身
    }

    /**
     * A path that is a plain file is left in place, since the helper acts only on directories.
     */
    public static void deleteDir(File dir) {
        if (!dir.exists()) return;
        deleteDirWihtFile(dir);
    }
}
