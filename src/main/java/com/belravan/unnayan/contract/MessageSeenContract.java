/*
 * Records each seen as its own row with an autoincrement id, so the same message and profile can
 * be stored more than once. insertMessageSeen writes a seen, and readNotSentSeens gives a
 * profile's seens with status 0 in insertion order. The caller marks them with
 * updateSeenSentStatus or updateSeenSentStatuses, using the ids those methods set on each
 * MessageSeen.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.model.MessageSeen;

import java.util.ArrayList;

/**
 * The "message_seens" table: a profile's seen of a message and whether it reached the server
 * (status 0 not sent, 1 sent).
 */
public class MessageSeenContract {

    public static final String TABLE_NAME = "message_seens";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MESSAGE_ID = "mid";
    public static final String COLUMN_PROFILE_ID = "pid";
    public static final String COLUMN_GROUP_ID = "gid";
    public static final String COLUMN_STATUS = "status";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MESSAGE_ID + " TEXT NOT NULL, "
            + COLUMN_PROFILE_ID + " TEXT NOT NULL, "
            + COLUMN_GROUP_ID + " TEXT, "
            + COLUMN_STATUS + " INTEGER DEFAULT 0)";

    /**
     * Stores the seen and gives it the new row's id; returns the row id, -1 on failure.
     */
    public static long insertMessageSeen(SQLiteDatabase db, MessageSeen seen) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE_ID, seen.getMessageId());
        values.put(COLUMN_PROFILE_ID, seen.getProfileId());
        values.put(COLUMN_GROUP_ID, seen.getGroupId());
        values.put(COLUMN_STATUS, seen.getStatus());
        long rowId = db.insert(TABLE_NAME, null, values);
        // The id is set only on success, and as the row id's text, which is the form the update
        // methods take.
        if (rowId != -1) seen.setId(String.valueOf(rowId));
        return rowId;
    }

    public static MessageSeen[] readNotSentSeens(SQLiteDatabase db, String profileId) {
        ArrayList<MessageSeen> seens = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, COLUMN_PROFILE_ID + " = ? AND " + COLUMN_STATUS + " = 0",
                new String[]{profileId}, null, null, COLUMN_ID + " ASC");
        try {
            while (c.moveToNext()) {
                MessageSeen seen = new MessageSeen(c.getString(c.getColumnIndexOrThrow(COLUMN_MESSAGE_ID)),
                        c.getString(c.getColumnIndexOrThrow(COLUMN_PROFILE_ID)),
                        c.getString(c.getColumnIndexOrThrow(COLUMN_GROUP_ID)),
                        c.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS)));
                seen.setId(c.getString(c.getColumnIndexOrThrow(COLUMN_ID)));
                seens.add(seen);
            }
        } finally {
            c.close();
        }
        return seens.toArray(new MessageSeen[0]);
    }

    public static int updateSeenSentStatus(SQLiteDatabase db, String id, Integer status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status);
        // Matches by row id, so the result is 1 when the seen exists and 0 otherwise.
        return db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{id});
    }

    public static int updateSeenSentStatuses(SQLiteDatabase db, String[] ids, int status) {
        int updated = 0;
        // Each id runs its own UPDATE. The sum counts the seens actually changed: 0 for an empty
        // array or when no id is stored.
        for (String id : ids) updated += updateSeenSentStatus(db, id, status);
        return updated;
    }
}
