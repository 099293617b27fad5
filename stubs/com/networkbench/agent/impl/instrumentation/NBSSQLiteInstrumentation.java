/*
 * Stand-in for Tingyun's NBSSQLiteInstrumentation (com.networkbench.agent.impl.instrumentation),
 * app monitoring that no registry serves: runs each statement on the database unwatched.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each method forwards its arguments to the same-named SQLiteDatabase call and returns its result,
 * such as insert's row id, or -1 on failure.
 */
public class NBSSQLiteInstrumentation {

    public static long insert(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public static int update(SQLiteDatabase database, String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public static int delete(SQLiteDatabase database, String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }
}
