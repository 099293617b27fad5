/*
 * Wraps one writable SQLite database, opened through DownloadHelper, for the "download" table of
 * task rows keyed by id. getInstance creates the single instance lazily from the application
 * context. Each operation runs in its own transaction and swallows any Throwable, so callers learn
 * of failure only through the return value: -1 from insert, false from update and the deletes,
 * null from the query.
 */
package com.igexin.push.extension.distribution.basic.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.base.common.log.Logger;
import com.igexin.push.extension.distribution.basic.download.core.DownloadTask;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class DownloadDatabase {

    private DownloadHelper helper;
    /**
     * Opened writable once in the constructor and shared by all methods.
     */
    private SQLiteDatabase database;
    private static volatile DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        helper = new DownloadHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once it is set, and
     * the second null check inside stops two threads from both constructing; the application
     * context is passed on, not the caller's.
     */
    public static DownloadDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 插入
     */
    public long insert(DownloadTask task) {
        // Holds SQLite's new row id, or stays -1 when the insert fails or throws; the columns come
        // from task.toContentValues().
        long result = -1;

        database.beginTransaction();
        try {

            result = NBSSQLiteInstrumentation.insert(database, "download", null, task.toContentValues());
            database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            //do nothing
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * 查询，查询所有下载任务
     */
    public Cursor queryTasks() {

        Cursor cursor = null;

        database.beginTransaction();
        try {

            // No selection, grouping or ordering, so every row of the table is returned; the
            // cursor comes back open and the caller must close it.
            cursor = NBSSQLiteInstrumentation.query(database,
                    "download",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            //do nothing
        } finally {
            database.endTransaction();
        }

        return cursor;
    }

    /**
     * True when at least one row with this id was removed; false when none matched or the delete
     * threw.
     */
    public boolean deleteById(int id) {
        long result = 0;

        database.beginTransaction();
        try {
            String whereClause = "id = ? ";
            String[] whereArgs = { String.valueOf(id) };
            result = NBSSQLiteInstrumentation.delete(database,
                    "download",
                    whereClause,
                    whereArgs);

            database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            //do nothing
        } finally {
            database.endTransaction();
        }

        return result != 0;
    }

    /**
     * 更新
     */
    public boolean update(DownloadTask task) {
        // Rewrites every column from the task's current values on the row matching its id; false
        // when no row has that id, since nothing is inserted here.
        int result = 0;

        database.beginTransaction();
        try {
            String whereClause = "id = ? ";
            String[] whereArgs = { String.valueOf(task.getId()) };
            result = NBSSQLiteInstrumentation.update(database, "download", task.toContentValues(), whereClause, whereArgs);

            database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            //do nothing
        } finally {
            database.endTransaction();
        }

        return result != 0;
    }

    /**
     * 删除任务
     */
    public boolean deleteTask(DownloadTask task) {
        // Same removal by id as deleteById, but it takes the id from the task and logs the task's
        // name first.
        Logger.log("EXT-download-DownloaderDatabase|delete task:" + task.getName());
        long result = 0;

        database.beginTransaction();
        try {
            String whereClause = "id = ? ";
            String[] whereArgs = { String.valueOf(task.getId()) };
            result = NBSSQLiteInstrumentation.delete(database, "download", whereClause, whereArgs);

            database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            //do nothing
        } finally {
            database.endTransaction();
        }

        return result != 0;
    }
}
