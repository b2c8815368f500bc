/*
 * Keeps one process-wide SnappyDB handle in a static field and wraps its key-value calls so that
 * SnappydbException never reaches callers. openDb must run before any read or write. Until then,
 * and after closeDb or destroyDb clear the handle, put returns false, get and getObject return
 * null and delete does nothing. Errors are printed and swallowed, so callers see only false or
 * null.
 */
package com.belravan.unnayan.helper;

import android.content.Context;

import androidx.annotation.Nullable;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class SnappyDBHelper {

    private static final String DB_NAME = "belravan-nosql";

    private static DB db;

    private SnappyDBHelper() {
    }

    public static DB getDb() {
        return db;
    }

    /**
     * Opens at most once: a later call returns the existing handle whatever context it is given.
     * If opening fails, null is returned and the next call tries again. A null context returns
     * null without touching an already open handle.
     */
    public static DB openDb(Context context) {
        if (context == null) {
            return null;
        }
        if (db == null) {
            try {
                db =  DBFactory.open(context, DB_NAME);
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * The handle is set to null after closing or destroying, so a later openDb opens it again.
     */
    public static void closeDb() {
        if (db == null) {
            return;
        }
        try {
            db.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        db = null;
    }

    /**
     * Unlike closeDb this removes the stored data as well as the handle, and the field is cleared
     * even if destroy throws.
     */
    public static void destroyDb() {
        if (db == null) {
            return;
        }
        try {
            db.destroy();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        db = null;
    }

    /**
     * Returns false both for a missing argument or closed database and for a write error, so the
     * caller cannot tell these apart.
     */
    public static boolean put(String key, Object obj) {
        if (db == null || obj == null || key == null) {
            return false;
        }
        try {
            db.put(key, obj);
        } catch (SnappydbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Nullable
    public static Object get(String key) {
        Object retrievedObject = null;
        if (db == null || key == null) {
            return null;
        }
        try {
            retrievedObject = db.get(key);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return retrievedObject;
    }

    /**
     * Ignores a closed database and swallows delete errors, so callers get no signal that the key
     * remained.
     */
    public static void delete(String key) {
        if (db == null || key == null) {
            return;
        }
        try {
            db.del(key);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static Object getObject(String key, Class klass) {
        Object retrievedObject = null;
        if (db == null || key == null || klass == null) {
            return null;
        }
        try {
            retrievedObject = db.getObject(key, klass);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return retrievedObject;
    }
}
