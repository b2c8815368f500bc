package com.belravan.unnayan.utility;

import android.util.Log;

/**
 * App log that tags every line with the signed-in account, so lines of different accounts can be
 * told apart.
 */
public class CustomLog {

    private static CustomLog instance;

    private final String accountId;

    private CustomLog(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized void setUp(String accountId) {
        instance = new CustomLog(accountId);
    }

    public static synchronized CustomLog getInstance() {
        if (instance == null) instance = new CustomLog(null);
        return instance;
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    private String format(String message) {
        return "[" + accountId + "] " + message;
    }

    public void d(String tag, String message) {
        Log.d(tag, format(message));
    }

    public void v(String tag, String message) {
        Log.v(tag, format(message));
    }

    public void i(String tag, String message) {
        Log.i(tag, format(message));
    }

    public void e(String tag, String message) {
        Log.e(tag, format(message));
    }

    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, format(message), throwable);
    }
}
