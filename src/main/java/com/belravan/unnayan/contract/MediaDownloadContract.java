/*
 * Keeps one row per message id in media_downloads with the media's type, download state, progress,
 * size and group. Rows are written by updateOrInsert and read one column at a time through
 * fetchInt. removeMediaDatabase clears every row of a group.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The "media_downloads" table: download state (-1 failed or cancelled, 1 queued, 2 started,
 * 3 in progress, 4 done) and progress of a message's media.
 */
public class MediaDownloadContract {

    public static final String TABLE_NAME = "media_downloads";
    public static final String COLUMN_MESSAGE_ID = "mid";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PROGRESS = "progress";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_GROUP_ID = "gid";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_MESSAGE_ID + " TEXT PRIMARY KEY NOT NULL, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_STATE + " INTEGER DEFAULT 0, "
            + COLUMN_PROGRESS + " INTEGER DEFAULT 0, "
            + COLUMN_SIZE + " REAL DEFAULT 0, "
            + COLUMN_GROUP_ID + " TEXT)";

    /**
     * Updates first and inserts only when no row exists; the group id is rewritten on update too.
     * Returns 1 on either success and -1 when the insert fails.
     */
    public static long updateOrInsert(SQLiteDatabase db, String mid, Integer type, int state, int progress, double size, String gid) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_STATE, state);
        values.put(COLUMN_PROGRESS, progress);
        values.put(COLUMN_SIZE, size);
        values.put(COLUMN_GROUP_ID, gid);
        if (db.update(TABLE_NAME, values, COLUMN_MESSAGE_ID + " = ?", new String[]{mid}) == 1) return 1;
        values.put(COLUMN_MESSAGE_ID, mid);
        return db.insert(TABLE_NAME, null, values) == -1 ? -1 : 1;
    }

    /**
     * Like the state, this is 0 when the message has no row, which matches the column default.
     */
    public static int fetchProgressValue(SQLiteDatabase db, String mid) {
        return fetchInt(db, COLUMN_PROGRESS, mid);
    }

    /**
     * The stored state, 0 when the message has no download row.
     */
    public static int fetchStateValue(SQLiteDatabase db, String mid) {
        return fetchInt(db, COLUMN_STATE, mid);
    }

    public static long removeMediaDatabase(SQLiteDatabase db, String gid) {
        // Returns the count of deleted rows; rows stored with a null group are not matched.
        return db.delete(TABLE_NAME, COLUMN_GROUP_ID + " = ?", new String[]{gid});
    }

    /**
     * Shared package-private reader. The column argument names the value to read, and a missing
     * row gives 0, so a stored 0 and no row look the same.
     */
    static int fetchInt(SQLiteDatabase db, String column, String mid) {
        Cursor c = db.query(TABLE_NAME, new String[]{column}, COLUMN_MESSAGE_ID + " = ?", new String[]{mid}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
