package com.igexin.push.extension.distribution.basic.download.listener;

import android.content.Context;

import com.igexin.push.extension.distribution.basic.download.core.DownloadError;
import com.igexin.push.extension.distribution.basic.download.core.DownloadTask;
import com.igexin.push.extension.distribution.basic.download.db.DownloadDatabase;

/**
 * Hears a task's run and keeps the task's row in the "download" table: the row is made at the
 * first start and rewritten with the progress and at the end. A subclass that reacts as well calls
 * super.
 */
public class DownloadListener {

    private final Context context;

    public DownloadListener(Context context) {
        // The application context is kept so that the listener, which its task holds for the whole
        // run, keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Called before any network or file work; false cancels the run.
     */
    public boolean onDownloadStart(DownloadTask task) {
        // By default every run goes ahead; only a subclass can return false.
        return true;
    }

    /**
     * The task has never run: its row is made.
     */
    public void onFirstDownload(DownloadTask task) {
        // This is the only insert. The other callbacks update the row made here.
        DownloadDatabase.getInstance(context).insert(task);
    }

    /**
     * More bytes are on disk (called at most once a second).
     */
    public void onProgress(DownloadTask task) {
        DownloadDatabase.getInstance(context).update(task);
    }

    /**
     * The whole file is on disk: the task is complete.
     */
    public void onDownloadComplete(DownloadTask task) {
        // The state is set before the update so that the row written records completion.
        task.setState(DownloadTask.STATE_COMPLETE);
        DownloadDatabase.getInstance(context).update(task);
    }

    /**
     * The run stopped: the row keeps the bytes so far; a begun task resumes from its file.
     */
    public void onDownloadError(DownloadTask task, DownloadError error) {
        // downloaded_size is written as it stands. The state is not changed, so a begun task stays
        // resumable.
        DownloadDatabase.getInstance(context).update(task);
    }
}
