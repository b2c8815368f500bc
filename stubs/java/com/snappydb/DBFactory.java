// Stand-in for SnappyDB's DBFactory (snappydb-lib is native-only, no JVM library): opens a named
// key-value store kept in a folder under the app's files directory.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {
    private DBFactory() {
    }

    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(new File(context.getFilesDir(), "snappydb"), dbName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create database folder " + dir);
        }
        return new DB(dir);
    }
}
