/*
 * Fetches a zipped H5 page on a shared background thread, unpacks it into its page folder, and
 * reports success or failure to an optional callback on the main thread. startDownLoadH5 claims
 * the URL in a set shared by every instance, queues the job, and releases the URL when the job
 * returns. downloadAllAssets hands the URL and a temporary zip to DownloadFile.download, unpacks
 * the zip with ZipUtil, and deletes the zip in every outcome.
 */
package me.welvelor.hekrweb.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.welvelor.sdk.utils.LogUtil;

public class DownLoadH5 {

    /**
     * Bound to the main looper of the given context, so callback results arrive on the UI thread.
     */
    private Handler handler;

    private static final String TAG = DownLoadH5.class.getSimpleName();

    private Context context;

    private DownloadCallback callback;

    /**
     * With no core threads and an unbounded queue, the pool never runs more than one worker, so
     * jobs run one after another; an idle worker ends after 10 seconds.
     */
    private static ExecutorService singleThreadExecutor =
            new ThreadPoolExecutor(0, 5, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

    /**
     * URLs whose job is queued or running; it is static so that every instance sees the same
     * claims.
     */
    private static Collection<String> downloads =
            Collections.synchronizedCollection(new HashSet<String>());

    public interface DownloadCallback {

        void success();

        void fail();

    }

    public DownLoadH5(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public void setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Results posted before this call but not yet run are dropped, because each posted task reads
     * the field only when it runs.
     */
    public void removeDownloadCallback() {
        callback = null;
    }

    public static boolean isDownloading(String url) {
        return downloads.contains(url);
    }

    /**
     * A URL that is already claimed makes this call fail at once, on the caller's thread rather
     * than through the handler, and no second job is queued.
     */
    public synchronized void startDownLoadH5(final String url, final String pageFileName) {
        if (downloads.contains(url)) {
            LogUtil.d(TAG, "The resource is downloading");
            if (callback != null) {
                callback.fail();
            }
            return;
        }
        downloads.add(url);
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "Start downloading H5 resource in thread: " + Thread.currentThread());
                downloadAllAssets(url, pageFileName);
                // Runs only after the download and unpack finish, so isDownloading stays true for
                // the whole job.
                downloads.remove(url);
            }
        });
    }

    private void downloadAllAssets(String url, String pageFileName) {

        File cacheDir = FileUtil.getDownloadDirectory(context);

        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }

        // Every job reuses this one temp.zip path; the one-worker executor keeps jobs from
        // overlapping on it.
        File downloadFile = new File(cacheDir.getPath(), Constants.ZIP_FIlE);
        File sdRoot = FileUtil.getHtmlSourceDirectory(context);
        // The page unpacks into resource/<pageFileName> under app storage.
        File zipPathDestination = new File(sdRoot, pageFileName);

        try {
            DownloadFile.download(url, downloadFile, cacheDir);
            // UnZip clears the destination first; a failed unpack's folder is removed with what it
            // holds, so no partial page passes for a finished download.
            boolean result = ZipUtil.UnZip(downloadFile, zipPathDestination);
            if (!result) {
                if (zipPathDestination.exists()) {
                    FileUtil.deleteDir(zipPathDestination);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.fail();
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.success();
                        }
                    }
                });
            }
        } catch (IOException e) {
            // Download or unpack errors end here, including an entry that would land outside the
            // destination; the partial page folder is removed before failure is posted.
            e.printStackTrace();
            if (zipPathDestination.exists()) {
                FileUtil.deleteDir(zipPathDestination);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.fail();
                    }
                }
            });
        } finally {
            // The zip goes whatever the outcome, so only the unpacked folder stays after a job.
            downloadFile.delete();
        }
    }
}
