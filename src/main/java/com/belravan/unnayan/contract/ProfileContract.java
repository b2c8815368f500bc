/*
 * Keeps a SQLite table of profiles keyed by profile id, with static helpers that write one row and
 * read rows back as Profile objects. updateOrInsert tries an update first and inserts only when no
 * row matched. The two update methods never insert. fetchProfile sends a single id through
 * fetchProfiles.
 */
package com.belravan.unnayan.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.model.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * The "profiles" table: name, picture and role of every profile seen in a chat.
 */
public class ProfileContract {

    public static final String TABLE_NAME = "profiles";
    public static final String COLUMN_ID = "pid";
    public static final String COLUMN_NAME = "nam";
    public static final String COLUMN_PIC = "ppic";
    public static final String COLUMN_ROLE = "role";

    /**
     * The id is the primary key, so at most one row exists per id; role falls back to 0 only when
     * an insert leaves the column out.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " TEXT PRIMARY KEY NOT NULL, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_PIC + " TEXT, "
            + COLUMN_ROLE + " INTEGER DEFAULT 0)";

    /**
     * Returns 1 when the row was updated or inserted, otherwise -1.
     */
    public static long updateOrInsert(SQLiteDatabase db, String pid, String name, String pic, Integer role) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PIC, pic);
        values.put(COLUMN_ROLE, role);
        // Because the id is the primary key, the update changes at most one row; when it changes
        // none, the id is added to the same values and the row is inserted instead.
        if (db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{pid}) == 1) return 1;
        values.put(COLUMN_ID, pid);
        return db.insert(TABLE_NAME, null, values) == -1 ? -1 : 1;
    }

    /**
     * Changes only the name and returns the number of rows changed, 0 for an unknown id; no row is
     * created, and the picture and role stay as they are.
     */
    public static long update(SQLiteDatabase db, String pid, String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        return db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{pid});
    }

    /**
     * Like the one-field update, but also replaces the picture; the role is left untouched.
     */
    public static long update(SQLiteDatabase db, String pid, String name, String pic) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PIC, pic);
        return db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{pid});
    }

    public static Profile fetchProfile(SQLiteDatabase db, String pid) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(pid);
        Profile[] profiles = fetchProfiles(db, ids);
        // Null when no row has that id.
        return profiles.length > 0 ? profiles[0] : null;
    }

    public static Profile[] fetchProfiles(SQLiteDatabase db, List<String> pids) {
        ArrayList<Profile> profiles = new ArrayList<>();
        if (pids.isEmpty()) return new Profile[0];
        StringBuilder in = new StringBuilder();
        // One placeholder per id: three ids give "?,?,?", bound in order to the list's values.
        for (int i = 0; i < pids.size(); i++) in.append(i == 0 ? "?" : ",?");
        Cursor c = db.query(TABLE_NAME, null, COLUMN_ID + " IN (" + in + ")", pids.toArray(new String[0]), null, null, null);
        try {
            // Rows come back in the database's order, not the list's; ids with no row are left
            // out, and an id listed twice still matches its row once.
            while (c.moveToNext()) {
                profiles.add(new Profile(c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                        c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                        c.getInt(c.getColumnIndexOrThrow(COLUMN_ROLE)),
                        c.getString(c.getColumnIndexOrThrow(COLUMN_PIC))));
            }
        } finally {
            c.close();
        }
        return profiles.toArray(new Profile[0]);
    }
}
