/*
 * Reads and writes the group_members table through a caller-supplied SQLiteDatabase, keyed by
 * group and profile together. updateOrInsert stores one member's type and time by trying an update
 * before an insert. fetchMemberTypes looks up the stored types of a set of profiles in one group
 * with a single query.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.model.Audio;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.Photo;

import java.util.ArrayList;

/**
 * The "group_members" table: the member type of a profile in a group, with the time it was last
 * seen there.
 */
public class GroupMemberContract {

    public static final String TABLE_NAME = "group_members";
    public static final String COLUMN_GROUP_ID = "gid";
    public static final String COLUMN_PROFILE_ID = "pid";
    public static final String COLUMN_MEMBER_TYPE = "mtype";
    public static final String COLUMN_TIME = "tim";

    /**
     * The composite primary key allows one row per profile in each group, so an update by both ids
     * changes at most one row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_GROUP_ID + " TEXT NOT NULL, "
            + COLUMN_PROFILE_ID + " TEXT NOT NULL, "
            + COLUMN_MEMBER_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_TIME + " REAL, "
            + "PRIMARY KEY (" + COLUMN_GROUP_ID + ", " + COLUMN_PROFILE_ID + "))";

    /**
     * Returns 1 when the row was updated or inserted, otherwise -1.
     */
    public static long updateOrInsert(SQLiteDatabase db, String gid, String pid, Integer memberType, double time) {
        ContentValues values = new ContentValues();
        // A null memberType is written as NULL and does not fall back to the column default of 0.
        values.put(COLUMN_MEMBER_TYPE, memberType);
        values.put(COLUMN_TIME, time);
        String[] args = new String[]{gid, pid};
        // When the pair is not stored yet, the update changes no rows, and only then are the key
        // columns added for the insert. An insert failure, such as a constraint error, returns -1,
        // which is passed through as -1.
        if (db.update(TABLE_NAME, values, COLUMN_GROUP_ID + " = ? AND " + COLUMN_PROFILE_ID + " = ?", args) == 1) return 1;
        values.put(COLUMN_GROUP_ID, gid);
        values.put(COLUMN_PROFILE_ID, pid);
        return db.insert(TABLE_NAME, null, values) == -1 ? -1 : 1;
    }

    /**
     * One GroupChat per stored member among the profiles, carrying only profile id and member type.
     */
    public static GroupChat[] fetchMemberTypes(SQLiteDatabase db, String[] pids, String gid) {
        // An empty profile list returns at once without querying.
        if (pids.length == 0) return new GroupChat[0];
        StringBuilder in = new StringBuilder();
        String[] args = new String[pids.length + 1];
        args[0] = gid;
        // Builds one placeholder per profile after the group id. For pids {a, b}, the selection is
        // gid = ? AND pid IN (?,?) with args {gid, a, b}.
        for (int i = 0; i < pids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = pids[i];
        }
        ArrayList<GroupChat> members = new ArrayList<>();
        // No sort order is given, so results follow the database's order rather than the order of
        // pids, and profiles without a row are simply left out.
        Cursor c = db.query(TABLE_NAME, null, COLUMN_GROUP_ID + " = ? AND " + COLUMN_PROFILE_ID + " IN (" + in + ")", args, null, null, null);
        try {
            while (c.moveToNext()) {
                GroupChat member = new GroupChat(0, 0, 0, null, new Photo(null), new Audio(null), 0.0, 0, 0, 0, false, null);
                member.setProfileId(c.getString(c.getColumnIndexOrThrow(COLUMN_PROFILE_ID)));
                member.setMemberType(c.getInt(c.getColumnIndexOrThrow(COLUMN_MEMBER_TYPE)));
                members.add(member);
            }
        } finally {
            c.close();
        }
        return members.toArray(new GroupChat[0]);
    }
}
