// Stand-in for SnappyDB's exception (snappydb-lib is native-only, no JVM library): a failed open,
// read or write of the key-value store.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
