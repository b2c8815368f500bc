// Stand-in for SnappyDB's DB (snappydb-lib is native-only, no JVM library): a key-value store
// whose values live as files in its folder, strings as they are and other objects as Gson JSON,
// so they survive across runs.
package com.snappydb;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DB {
    private static final Gson GSON = new Gson();
    private final File dir;
    private boolean open = true;

    DB(File dir) {
        this.dir = dir;
    }

    private File fileFor(String key) throws SnappydbException {
        if (!open) throw new SnappydbException("Database is closed");
        if (key == null) throw new SnappydbException("Key must not be null");
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            throw new SnappydbException("Bad key " + key, e);
        }
    }

    public synchronized void put(String key, Object value) throws SnappydbException {
        if (value == null) throw new SnappydbException("Value must not be null");
        // Objects are stored as Gson JSON, not in the library's own binary serialization, so
        // getObject can return only what Gson can rebuild from the class's fields.
        String text = value instanceof String ? (String) value : GSON.toJson(value);
        try {
            Files.write(fileFor(key).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SnappydbException("Cannot write " + key, e);
        }
    }

    public synchronized String get(String key) throws SnappydbException {
        File file = fileFor(key);
        if (!file.isFile()) throw new SnappydbException("Key not found: " + key);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SnappydbException("Cannot read " + key, e);
        }
    }

    public synchronized <T> T getObject(String key, Class<T> className) throws SnappydbException {
        String text = get(key);
        if (className == String.class) return className.cast(text);
        try {
            return GSON.fromJson(text, className);
        } catch (RuntimeException e) {
            throw new SnappydbException("Cannot read " + key + " as " + className.getName(), e);
        }
    }

    public synchronized void del(String key) throws SnappydbException {
        File file = fileFor(key);
        if (file.exists() && !file.delete()) throw new SnappydbException("Cannot delete " + key);
    }

    public synchronized void close() throws SnappydbException {
        // Closing only sets the flag, since there is no native handle to release; after it, every
        // read, write or delete through fileFor throws.
        open = false;
    }

    public synchronized void destroy() throws SnappydbException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        dir.delete();
        open = false;
    }
}
