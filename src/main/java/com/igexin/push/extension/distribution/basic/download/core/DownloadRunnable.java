/*
 * Downloads one task's URL into its local file, resuming from the bytes already on disk when the
 * task's state is 1. run() first asks the listener whether to start. It then opens the connection,
 * adding a Range header and, when known, If-Match on resume. From the response it settles the file
 * size, path and ETag, saving changes through the database singleton. Finally it appends the body
 * to the file while updateProgress adds to the task's count. Results go to onDownloadComplete or
 * onDownloadError with a category, and the finally block closes the connection and streams.
 */
package com.igexin.push.extension.distribution.basic.download.core;

import android.content.Context;
import android.os.Process;

import com.igexin.base.common.log.Logger;
import com.igexin.push.extension.distribution.basic.download.db.DownloadDatabase;
import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;
import com.igexin.push.extension.distribution.basic.download.util.FileUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class DownloadRunnable implements Runnable {

    private final DownloadTask task;
    private final DownloadListener listener;
    private Context context;
    /**
     * Read chunk of 4096 bytes, reused for every read of the response body.
     */
    private byte[] buffer;
    /**
     * Time of the last progress callback; starting at 0 makes the first updateProgress call report
     * at once.
     */
    private long lastUpdateTime;

    /**
     * Kept as fields so the finally block in run() can close whichever of them got opened.
     */
    private HttpURLConnection connection;
    private InputStream inputStream;
    private FileOutputStream outputStream;

    public DownloadRunnable(Context context, DownloadTask task) {
        this.task = task;
        buffer = new byte[4096];
        this.context = context;
        listener = task.getListener();
    }

    private boolean isSuccessCode(int responseCode) {
        // 206 (Partial Content): partial request completed.
        return responseCode == 200 || responseCode == 206;
    }

    /**
     * Adds delta to the task's downloaded count on every call, but calls onProgress only when at
     * least 1000 ms have passed since the last report; e.g. with lastUpdateTime at 5000 ms, a read
     * at 5600 only adds bytes, while one at 6000 also reports and moves lastUpdateTime to the
     * current time.
     */
    private void updateProgress(int delta) {

        task.addDownloadedSize(delta);

        // 进度回调至少间隔 1 秒
        if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
            listener.onProgress(task);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void run() {

        try {

            // Lowers this thread's scheduling priority so the download yields to foreground work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // A false return cancels the run with no error callback.
            if (!listener.onDownloadStart(task)) {
                Logger.log("EXT-download-Runnable|onDownloadStart failed!");
                return;
            }

            // State 0 marks a task never started; it is moved to 1 further down, once the response
            // has passed the checks.
            if (task.getState() == 0) {
                listener.onFirstDownload(task);
            }

            long startSize = 0;

            // 获取文件，如果之前已经下载过任务，需要删除文件里0字节的空文件，然后设置本地已经下载的文件大小
            String fileAddress = task.getFilePath();
            // On resume the byte count on disk becomes both the Range start and the task's
            // downloaded size, e.g. a 5000-byte file yields "bytes=5000-".
            if (task.getState() == 1) {

                File file = new File(fileAddress);
                startSize = file.length();
                // A missing file counts 0 bytes; a zero-length leftover is deleted, while startSize
                // and the downloaded size stay at 0.
                if (startSize == 0) {
                    file.delete();
                }

                task.setDownloadedSize(startSize);
            }

            URL url = new URL(task.getUrl());
            // 与服务器建立连接
            connection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);

            // 判断继续下载协议
            if (task.getState() == 1) {
                Logger.logWithTag("EXT-download-Runnable", "CONTINUE_DOWNLOAD");
                Logger.log("EXT-download-Runnable|CONTINUE_DOWNLOAD");
                // If-Match asks the server to serve the range only while the resource still
                // matches the ETag saved earlier; a refusal is a non-2xx status and ends in
                // SERVER_ERROR below.
                if (task.getETag() != null) {
                    connection.setRequestProperty("If-Match", task.getETag());
                }
                // 需要断点续传，才需要设置Range
                connection.setRequestProperty("Range", "bytes=" + startSize + "-");
            }

            connection.connect();
            Logger.log("EXT-download-Runnable|ResponseCode:" + connection.getResponseCode());

            // Only 200 and 206 go on; any other status, e.g. 404 or 416, ends with SERVER_ERROR.
            if (!isSuccessCode(connection.getResponseCode())) {
                listener.onDownloadError(task, DownloadError.SERVER_ERROR);
                return;
            }

            // 获取文件大小
            long fileSize = task.getFileSize();
            String transferEncoding = connection.getHeaderField("Transfer-Encoding");

            // -1 means the size is not known yet: a chunked reply stores 0, which skips the length
            // check at the end; otherwise Content-Length is stored, which HttpURLConnection gives
            // as -1 when the header is absent.
            if (fileSize == -1) {

                if (transferEncoding != null && transferEncoding.equals("chunked")) {
                    Logger.log("EXT-download-Runnable|fileSize: chunked");
                    fileSize = 0;
                } else {
                    fileSize = connection.getContentLength();
                    Logger.log("EXT-download-Runnable|fileSize: " + fileSize);
                }

                task.setFileSize(fileSize);
                DownloadDatabase.getInstance(context).update(task);
            }

            // Still -1 means the reply was neither chunked nor sized, so the download is refused.
            if (fileSize == -1) {
                listener.onDownloadError(task, DownloadError.SERVER_ERROR);
                return;
            }

            // When no path is set yet, one is built from the task and the response Content-Type
            // and saved, so later runs append to the same file.
            if (task.getFilePath() == null) {
                String contentType = connection.getHeaderField("Content-Type");
                task.setFilePath(FileUtil.createFilePath(task, contentType));
                DownloadDatabase.getInstance(context).update(task);
            }
            Logger.log("EXT-download-Runnable|file address:" + task.getFilePath());

            // 保存ETag，判断文件是否改变
            if (task.getETag() == null && connection.getHeaderField("ETag") != null) {
                task.setETag(connection.getHeaderField("ETag"));
                Logger.log("EXT-download-Runnable|etag:" + task.getETag());
            }
            // 判断响应头是否支持断点续传
            String acceptRanges = connection.getHeaderField("Accept-Ranges");
            // When the server refuses ranges or answers 200 (the whole body, a Range ignored), any
            // partial file is removed and the count reset, so the append below does not mix old and
            // new bytes.
            if ("none".equals(acceptRanges) || connection.getResponseCode() == 200) {
                File file = new File(task.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                task.setDownloadedSize(0L);
                Logger.log("EXT-download-Runnable|not support continue");
            }

            //判断磁盘空间是否满了，如果这个文件都会是不够那么就不要下载了，如果下载了，也是白下载
            if (!FileUtil.hasEnoughSpace(task)) {
                Logger.log("EXT-download-Runnable|sdcard full");
                listener.onDownloadError(task, DownloadError.SDCARD_FULL);
                return;
            }

            //第一次更新数据库
            if (task.getState() == 0) {
                Logger.log("EXT-download-Runnable|first download");
                task.setState(1);
                DownloadDatabase.getInstance(context).update(task);
            }

            // 开始下载
            inputStream = connection.getInputStream();
            // 初始化文件流
            //如果本地已经下载过文件，需要追溯到文件末尾，继续写入
            outputStream = new FileOutputStream(task.getFilePath(), true);
            int len;
            // Any failure while reading or writing counts as a network error; bytes already
            // written stay in the file for a later resume.
            try {
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                    updateProgress(len);
                }
            } catch (Throwable e) {
                listener.onDownloadError(task, DownloadError.NET_ERROR);
                return;
            }
            outputStream.flush();
            // A reply of known size that ends short is a broken connection too.
            if (fileSize > 0 && task.getDownloadedSize() < fileSize) {
                listener.onDownloadError(task, DownloadError.NET_ERROR);
                return;
            }
            // Reached only when the body ended and, for a known size, the count reached it.
            listener.onDownloadComplete(task);

        } catch (Throwable e) {
            // Any other failure, such as a malformed URL or a connect that timed out, is reported
            // as OTHER_ERROR.
            listener.onDownloadError(task, DownloadError.OTHER_ERROR);
        } finally {
            // Runs after every return above as well; failures while closing are swallowed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable e) {
                //do nothing
            }
        }
    }
}
