/*
 * Defines the SQLite table that queues log events, each with its name, time, account id, JSON data
 * and an attempts counter, plus one insert helper that writes a RemoteLogEventData as a new row.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.model.RemoteLogEventData;

/**
 * The "remote_logs" table: events waiting to be pushed to the log server.
 */
public class RemoteLoggerContract {

    public static final String TABLE_NAME = "remote_logs";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_TIMESTAMP = "ts";
    public static final String COLUMN_ACCOUNT_ID = "aid";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_ATTEMPTS = "attempts";

    /**
     * AUTOINCREMENT keeps row ids rising and never reused, even after rows are deleted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_EVENT + " TEXT, "
            + COLUMN_TIMESTAMP + " INTEGER, "
            + COLUMN_ACCOUNT_ID + " TEXT, "
            + COLUMN_DATA + " TEXT, "
            + COLUMN_ATTEMPTS + " INTEGER DEFAULT 0)";

    /**
     * Returns the new row id, or -1 if the insert fails; attempts is not set, so a new row starts
     * at 0, and the event data is stored as its JSON text.
     */
    public static long insert(SQLiteDatabase db, RemoteLogEventData event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT, event.getEventName());
        values.put(COLUMN_TIMESTAMP, event.getTimestamp());
        values.put(COLUMN_ACCOUNT_ID, event.getAccountId());
        values.put(COLUMN_DATA, event.getEventDataAsJSONObject().toString());
        return db.insert(TABLE_NAME, null, values);
    }
}
