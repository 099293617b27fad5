package com.igexin.push.extension.distribution.basic.download.util;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.igexin.push.extension.distribution.basic.download.core.DownloadTask;

import java.io.File;

/**
 * Where a task's file goes and whether it fits.
 */
public class FileUtil {

    /**
     * A path in the public Downloads folder named after the task, with the content type's
     * extension where one is known and the name lacks it.
     */
    public static String createFilePath(DownloadTask task, String contentType) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result is ignored; mkdirs gives false when the folder already exists.
        dir.mkdirs();
        String ext = contentType == null ? null
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
        String name = task.getName();
        // For example, "report" with "txt" becomes "report.txt", while "report.txt" stays as it
        // is.
        if (ext != null && !name.endsWith("." + ext)) {
            name += "." + ext;
        }
        return new File(dir, name).getPath();
    }

    /**
     * True when the folder of the task's file has room for the bytes still to come.
     */
    public static boolean hasEnoughSpace(DownloadTask task) {
        File dir = new File(task.getFilePath()).getAbsoluteFile().getParentFile();
        // Only the bytes still missing must fit: a 10 MB file with 4 MB on disk needs 6 MB free.
        return dir.getUsableSpace() >= task.getFileSize() - task.getDownloadedSize();
    }
}
