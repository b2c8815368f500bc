/*
 * Maps GroupChat messages to rows of the group_messages table and back. Every read goes through
 * the private query helper, which builds the SQL and turns each row into a GroupChat with
 * fromCursor. Writers either insert a whole message or change single columns of one message by id
 * through the private update helper, returning the number of rows changed. Reads cover lookup by
 * id, latest or time-bounded pages of a group, and the not-yet-sent queue, all on a database
 * handle passed in by the caller.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.model.Audio;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.GroupChatFileDetail;
import com.belravan.unnayan.model.Photo;

import java.util.ArrayList;

/**
 * The "group_messages" table: one row per chat message, keyed by the message id (a second insert
 * of the same id throws SQLiteConstraintException).
 */
public class GroupMessageContract {

    public static final String TABLE_NAME = "group_messages";
    public static final String COLUMN_ID = "mid";
    public static final String COLUMN_GROUP_ID = "gid";
    public static final String COLUMN_PROFILE_ID = "pid";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_CONTENT_TYPE = "ctype";
    public static final String COLUMN_TIME = "tim";
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_SENT_STATUS = "sent";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_REMOTE_URI = "remote_uri";
    public static final String COLUMN_VIEW_COUNT = "view_count";
    public static final String COLUMN_FILE_OBJECT = "fob";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " TEXT PRIMARY KEY NOT NULL, "
            + COLUMN_GROUP_ID + " TEXT NOT NULL, "
            + COLUMN_PROFILE_ID + " TEXT NOT NULL, "
            + COLUMN_BODY + " TEXT, "
            + COLUMN_CONTENT_TYPE + " INTEGER, "
            + COLUMN_TIME + " REAL, "
            + COLUMN_DIRECTION + " INTEGER, "
            + COLUMN_SENT_STATUS + " INTEGER DEFAULT 0, "
            + COLUMN_LOCAL_URI + " TEXT, "
            + COLUMN_REMOTE_URI + " TEXT, "
            + COLUMN_VIEW_COUNT + " INTEGER DEFAULT 0, "
            + COLUMN_FILE_OBJECT + " TEXT)";

    public static final String DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * insertOrThrow raises an exception instead of returning -1, so a duplicate id or other
     * constraint error reaches the caller. The view count is not written and starts at the column
     * default of 0, and the file object stays NULL unless the message carries a file.
     */
    public static long insertMessageThrowable(SQLiteDatabase db, GroupChat chat, int sentStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, chat.getId());
        values.put(COLUMN_GROUP_ID, chat.getGroupId());
        values.put(COLUMN_PROFILE_ID, chat.getProfileId());
        values.put(COLUMN_BODY, chat.getTextMessage());
        values.put(COLUMN_CONTENT_TYPE, chat.getMessageContentType());
        values.put(COLUMN_TIME, chat.getMessageTime());
        values.put(COLUMN_DIRECTION, chat.getMessageDirectionType());
        values.put(COLUMN_SENT_STATUS, sentStatus);
        values.put(COLUMN_LOCAL_URI, chat.getLocalMediaPath());
        values.put(COLUMN_REMOTE_URI, chat.getRemoteMediaPath());
        if (chat.doesMessageContainAFile())
            values.put(COLUMN_FILE_OBJECT, chat.getGroupChatFileDetail().getFileJson());
        return db.insertOrThrow(TABLE_NAME, null, values);
    }

    public static GroupChat fetchMessageById(SQLiteDatabase db, String mid) {
        // Returns null when no row has this id; the primary key means there is at most one match.
        GroupChat[] chats = query(db, COLUMN_ID + " = ?", new String[]{mid}, null, null);
        return chats.length > 0 ? chats[0] : null;
    }

    /**
     * The latest messages of a group (limit such as " LIMIT 50 "), oldest first.
     */
    public static GroupChat[] readMessages(SQLiteDatabase db, String gid, String limit) {
        // Sorting newest first with the limit keeps the latest rows, then the loop reverses them.
        // With times 1, 2, 3, 4 and LIMIT 2, the query yields 4, 3 and the result is 3, 4.
        GroupChat[] latest = query(db, COLUMN_GROUP_ID + " = ?", new String[]{gid}, COLUMN_TIME + " DESC", limit);
        GroupChat[] chats = new GroupChat[latest.length];
        for (int i = 0; i < latest.length; i++) chats[i] = latest[latest.length - 1 - i];
        return chats;
    }

    /**
     * Messages of a group whose time compares to the given one by operator (">", ">=", "<"),
     * in the given order (" ASC "/" DESC "), with an optional limit.
     */
    public static GroupChat[] readMessagesByTime(SQLiteDatabase db, String gid, double time, String operator, String limit, String order) {
        // The operator, order and limit are spliced into the SQL text as given, while the group id
        // and time are bound as arguments; the time is bound in its String.valueOf form.
        return query(db, COLUMN_GROUP_ID + " = ? AND " + COLUMN_TIME + " " + operator + " ?",
                new String[]{gid, String.valueOf(time)}, COLUMN_TIME + " " + order, limit);
    }

    /**
     * Our own messages still waiting to be sent (sent status 0), oldest first.
     */
    public static GroupChat[] readNotSentMessages(SQLiteDatabase db) {
        // There are no placeholders, so the argument array is null.
        return query(db, COLUMN_SENT_STATUS + " = 0 AND " + COLUMN_DIRECTION + " = 1", null, COLUMN_TIME + " ASC", null);
    }

    public static long removeGroupMessages(SQLiteDatabase db, String gid) {
        // Returns the number of deleted rows, 0 when the group has none stored.
        return db.delete(TABLE_NAME, COLUMN_GROUP_ID + " = ?", new String[]{gid});
    }

    /**
     * Replaces the body and content type of a message and drops its file object.
     */
    public static int updateMessage(SQLiteDatabase db, String mid, String body, Integer contentType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BODY, body);
        values.put(COLUMN_CONTENT_TYPE, contentType);
        // Clearing the file object means fromCursor no longer attaches file details to this
        // message.
        values.putNull(COLUMN_FILE_OBJECT);
        return update(db, mid, values);
    }

    public static int updateMessageSentStatus(SQLiteDatabase db, String mid, int sentStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SENT_STATUS, sentStatus);
        return update(db, mid, values);
    }

    public static int updateMessageLocalUri(SQLiteDatabase db, String mid, String localUri) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCAL_URI, localUri);
        return update(db, mid, values);
    }

    public static int updateMessageRemoteUri(SQLiteDatabase db, String mid, String remoteUri) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_REMOTE_URI, remoteUri);
        return update(db, mid, values);
    }

    public static int updateMessageFileObjectText(SQLiteDatabase db, String mid, String fileJson) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILE_OBJECT, fileJson);
        return update(db, mid, values);
    }

    public static int updateMessageViewCount(SQLiteDatabase db, String mid, Integer viewCount) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VIEW_COUNT, viewCount);
        return update(db, mid, values);
    }

    /**
     * The stored view count, 0 when the message is not stored.
     */
    public static Integer fetchMessageViewCount(SQLiteDatabase db, String mid) {
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_VIEW_COUNT}, COLUMN_ID + " = ?", new String[]{mid}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The id is the primary key, so the result is 1 when the message is stored and 0 when it is
     * not.
     */
    private static int update(SQLiteDatabase db, String mid, ContentValues values) {
        return db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{mid});
    }

    private static GroupChat[] query(SQLiteDatabase db, String selection, String[] args, String orderBy, String limit) {
        // The limit string is appended after a space and used as written, so it must carry its own
        // LIMIT keyword. For example, readMessages with " LIMIT 50 " yields SELECT * FROM
        // group_messages WHERE gid = ? ORDER BY tim DESC LIMIT 50. A null limit adds nothing.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + selection
                + (orderBy != null ? " ORDER BY " + orderBy : "") + " " + (limit != null ? limit : "");
        ArrayList<GroupChat> chats = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        // The cursor is closed in finally, even if mapping a row throws.
        try {
            while (cursor.moveToNext()) chats.add(fromCursor(cursor));
        } finally {
            cursor.close();
        }
        return chats.toArray(new GroupChat[0]);
    }

    private static GroupChat fromCursor(Cursor c) {
        int contentType = c.getInt(c.getColumnIndexOrThrow(COLUMN_CONTENT_TYPE));
        int direction = c.getInt(c.getColumnIndexOrThrow(COLUMN_DIRECTION));
        String body = c.getString(c.getColumnIndexOrThrow(COLUMN_BODY));
        // The constructor takes the content type, direction, body and time from the row and fixed
        // values for everything else. The remaining columns are applied through the setters below,
        // and NULL integer columns read as 0.
        GroupChat chat = new GroupChat(0, contentType, direction, body, new Photo(null), new Audio(null),
                c.getDouble(c.getColumnIndexOrThrow(COLUMN_TIME)), 0, 0, 0, false, null);
        chat.setId(c.getString(c.getColumnIndexOrThrow(COLUMN_ID)));
        chat.setGroupId(c.getString(c.getColumnIndexOrThrow(COLUMN_GROUP_ID)));
        chat.setProfileId(c.getString(c.getColumnIndexOrThrow(COLUMN_PROFILE_ID)));
        chat.setSentStatus(c.getInt(c.getColumnIndexOrThrow(COLUMN_SENT_STATUS)));
        chat.setLocalMediaPath(c.getString(c.getColumnIndexOrThrow(COLUMN_LOCAL_URI)));
        chat.setRemoteMediaPath(c.getString(c.getColumnIndexOrThrow(COLUMN_REMOTE_URI)));
        chat.setTotalViewCount(c.getInt(c.getColumnIndexOrThrow(COLUMN_VIEW_COUNT)));
        String fileObject = c.getString(c.getColumnIndexOrThrow(COLUMN_FILE_OBJECT));
        // Only a stored file object marks the message as having files, with its JSON parsed by
        // GroupChatFileDetail.parseFileDetails.
        if (fileObject != null) {
            chat.setGroupChatFileDetail(GroupChatFileDetail.parseFileDetails(fileObject));
            chat.setIsFilesObjectPresent(true);
        }
        return chat;
    }
}
