/*
 * Keeps one upload row per message id in media_uploads, written with an update-then-insert and
 * read back as a single state value.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The "media_uploads" table: upload state of a message's media (-1 failed or cancelled, 1 queued,
 * 2 uploading, 3 uploaded).
 */
public class MediaUploadContract {

    public static final String TABLE_NAME = "media_uploads";
    public static final String COLUMN_MESSAGE_ID = "mid";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_GROUP_ID = "gid";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_MESSAGE_ID + " TEXT PRIMARY KEY NOT NULL, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_STATE + " INTEGER DEFAULT 0, "
            + COLUMN_GROUP_ID + " TEXT)";

    /**
     * An existing row is updated in place, including its group id. Only when no row changed is the
     * message id added and a row inserted. Returns 1 on success and -1 when that insert fails.
     */
    public static long updateOrInsert(SQLiteDatabase db, String mid, Integer type, int state, String gid) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_STATE, state);
        values.put(COLUMN_GROUP_ID, gid);
        if (db.update(TABLE_NAME, values, COLUMN_MESSAGE_ID + " = ?", new String[]{mid}) == 1) return 1;
        values.put(COLUMN_MESSAGE_ID, mid);
        return db.insert(TABLE_NAME, null, values) == -1 ? -1 : 1;
    }

    /**
     * The stored state, 0 when the message has no upload row.
     */
    public static int fetchStateValue(SQLiteDatabase db, String mid) {
        // A stored state of 0, the column default, reads the same as no row.
        Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_STATE}, COLUMN_MESSAGE_ID + " = ?", new String[]{mid}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
