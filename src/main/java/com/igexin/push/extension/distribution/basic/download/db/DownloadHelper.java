package com.igexin.push.extension.distribution.basic.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download database and makes its one table, "download": a row a task.
 */
public class DownloadHelper extends SQLiteOpenHelper {

    public DownloadHelper(Context context) {
        // Raising the version 1 here makes SQLite call onUpgrade on existing databases.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names are the keys toContentValues puts. id is the primary key, so a task
        // id has one row.
        db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY, name TEXT, url TEXT, file_path TEXT,"
                + " file_size INTEGER, downloaded_size INTEGER, state INTEGER, etag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
