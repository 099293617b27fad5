/*
 * Unpacks zip archives from a file or a raw resource into a folder, packs a file or folder tree
 * into a zip, opens a single entry as a stream, and lists entry names. Both UnZip paths open a
 * ZipInputStream, make sure the destination exists, and hand off to unZip. unZip streams the
 * entries in order and rejects, through checkInside, any entry whose path resolves outside the
 * destination. The file-based UnZip empties the destination first and lets IOException escape,
 * while the resource-based ones report it as false.
 */
package me.welvelor.hekrweb.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import me.welvelor.sdk.utils.LogUtil;

class ZipUtil {

    private static final String TAG = ZipUtil.class.getSimpleName();

    public static boolean UnZip(File zipFile, File dstFile) throws IOException {
        // A zip that is missing, not a plain file, or empty returns false and leaves the
        // destination untouched; otherwise the destination's contents are cleared before reading.
        if (zipFile.isFile() && zipFile.length() != 0) {
            FileUtil.deleteChildFiles(dstFile);
        } else {
            return false;
        }
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            // deleteChildFiles keeps the folder, so this creates it only when it did not exist; a
            // failed mkdirs gives false.
            if (!dstFile.exists()) {
                boolean result = dstFile.mkdirs();
                if (!result) {
                    return false;
                }
            }
            // IOException from reading or from checkInside propagates to the caller instead of
            // becoming false, and files written before it stay on disk.
            unZip(inZip, dstFile);
            return true;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delegates with the folder's path.
     */
    public static boolean UnZip(Context context, int ziprawid, File dstFileDir) {
        return UnZip(context, ziprawid, dstFileDir.getPath());
    }

    /**
     * Unlike the file version, this does not clear the destination, so files absent from the
     * archive remain; any IOException becomes false.
     */
    public static boolean UnZip(Context context, int ziprawid, String dstDirPath) {
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(context.getResources().openRawResource(
                    ziprawid));
            File dstFile = new File(dstDirPath);
            if (!dstFile.exists()) {
                boolean result = dstFile.mkdirs();
                if (!result) {
                    return false;
                }
            }
            unZip(inZip, dstFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 防止压缩包条目写到目标目录之外
    private static void checkInside(File dir, File target) throws IOException {
        // Canonical paths resolve ".." and symlinks, so an entry named "../x" resolves outside the
        // folder and is rejected.
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator suffix stops a sibling such as "resource2" from passing as inside
        // "resource"; the folder itself is allowed.
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + target);
        }
    }

    private static void unZip(ZipInputStream zipInputStream, File dstFile)
            throws IOException {
        FileOutputStream outZ = null;
        try {
            ZipEntry zipEntry = null;
            // Each getNextEntry moves to the next entry, and reads then return only that entry's
            // bytes until it ends.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in a slash, which is cut off: "css/" becomes
                    // "css".
                    String substring = entryName.substring(0,
                            entryName.length() - 1);
                    File folderFile = new File(dstFile, substring);
                    // The check runs before anything is created on disk, so a rejected entry
                    // writes nothing, while earlier entries stay.
                    checkInside(dstFile, folderFile);
                    LogUtil.d(TAG, "Create Directory: " + folderFile.toString());
                    // An existing folder is deleted with its contents and then made again, empty.
                    if (folderFile.exists()) {
                        FileUtil.deleteDir(folderFile);
                        LogUtil.d(TAG, "Directory exists, then delete: " + folderFile.getAbsolutePath());
                    }
                    if (folderFile.mkdirs()) {
                        LogUtil.d(TAG, "Directory created: " + folderFile.getAbsolutePath());
                    }
                } else {
                    File file = new File(dstFile, entryName);
                    checkInside(dstFile, file);
                    LogUtil.d(TAG, "Create file: " + file.toString());
                    if (file.exists()) {
                        boolean result = file.delete();
                        if (result) {
                            LogUtil.d(TAG, "File exists, then delete: " + file.getAbsolutePath());
                        }
                    }
                    // Parent folders are made on demand because an archive may list a file without
                    // a folder entry for it.
                    if (!file.getParentFile().exists()) {
                        boolean b = file.getParentFile().mkdirs();
                        if (b) {
                            LogUtil.d(TAG, "File's parent directory create: " + file.getParentFile().toString());
                        }
                    }
                    if (file.getParentFile().exists()) {
                        boolean b = file.createNewFile();
                        if (b) {
                            LogUtil.d(TAG, "File created: " + file.getName());
                        }
                    }
                    outZ = new FileOutputStream(file);
                    int i = 0;
                    byte[] bs = new byte[1024];
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry in 1024-byte chunks.
                    while ((i = zipInputStream.read(bs)) != -1) {
                        outZ.write(bs, 0, i);
                        outZ.flush();
                    }
                    // Each file's stream is closed before the next entry opens a new one; the
                    // finally block covers a failure mid-copy, and closing an already closed
                    // stream has no effect.
                    outZ.close();
                }
            }
        } finally {
            if (outZ != null) {
                try {
                    outZ.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 这个是用于压缩文件和文件夹的方法<br>
     *
     * @param srcFile 需要压缩的文件（夹）<br>
     * @param zipFileName 压缩后的文件<br>
     */
    public static void Zip(String srcFile, String zipFileName) {
        ZipOutputStream zos = null;
        try {
            // IOException is printed rather than thrown; finish completes the archive before
            // close.
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
            File file = new File(srcFile);
            // Entry names start at the source's own name: zipping "/a/page" that holds
            // "index.html" yields the entry "page/index.html".
            ZipFiles(file.getParent(), file.getName(), zos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.finish();
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 这个这个是用于 压缩zip文件的一个方法<br>
     *
     * @param folderString 文件夹路径<br>
     * @param fileString 文件名<br>
     * @param zipOutputSteam 压缩流<br>
     * @throws IOException
     */
    private static void ZipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws IOException {

        if (zipOutputSteam == null) {
            return;
        }

        FileInputStream mFileInputStream = null;
        try {
            File mFile = new File(folderString, fileString);
            // A plain file becomes one entry, named by its relative path and filled with its bytes
            // in 4096-byte chunks.
            if (mFile.isFile()) {
                ZipEntry mZipEntry = new ZipEntry(fileString);
                mFileInputStream = new FileInputStream(mFile);
                zipOutputSteam.putNextEntry(mZipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = mFileInputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } else {

                // list() returns null if the path is missing or unreadable.
                String fileList[] = mFile.list();
                if (fileList == null) {
                    throw new IOException("Cannot list " + mFile);
                }
                // 如果没有子文件, 则添加进去即可
                if (fileList.length <= 0) {
                    // The trailing separator marks this as a directory entry, so an empty folder
                    // survives unpacking.
                    ZipEntry mZipEntry = new ZipEntry(fileString + File.separator);
                    zipOutputSteam.putNextEntry(mZipEntry);
                    zipOutputSteam.closeEntry();
                }

                // 如果有子文件, 遍历子文件
                for (int i = 0; i < fileList.length; i++) {
                    // A folder with children gets no entry of its own; its path appears only
                    // inside each child's name.
                    ZipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
                }
            }
        } finally {
            if (mFileInputStream != null) {
                mFileInputStream.close();
            }
        }
    }

    /**
     * The caller owns the returned stream; an IOException while opening gives null.
     */
    public static InputStream getUpZip(File zipFile, String fileName) {
        try {
            final ZipFile zf = new ZipFile(zipFile);
            // A missing name gives null; otherwise closing the stream closes the ZipFile.
            ZipEntry entry = zf.getEntry(fileName);
            if (entry == null) {
                zf.close();
                return null;
            }
            return new FilterInputStream(zf.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    super.close();
                    zf.close();
                }
            };
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only entry names are read and nothing is extracted; each File is a bare relative path.
     */
    public static List<File> getFiles(File zipFile, boolean getFolder,
                                      boolean getFiles) {
        ZipInputStream inZip = null;
        try {
            List<File> list = new ArrayList<File>();
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            String szName = "";
            // Example: entries "css/" and "css/a.css" with both flags true give [css, css/a.css],
            // and with getFolder alone give [css].
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // 获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(szName);
                    if (getFolder) {
                        list.add(folder);
                    }
                } else {
                    File file = new File(szName);
                    if (getFiles) {
                        list.add(file);
                    }
                }
            }
            return list;
        } catch (IOException e) {
            // A read error discards whatever was gathered and returns an empty list.
            e.printStackTrace();
            return new ArrayList<File>();
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
