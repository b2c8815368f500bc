package com.belravan.unnayan.utility;

import android.content.Context;

/**
 * Crash reporting: an uncaught exception is written to the app log with the account tag before
 * the previous handler (the system's) deals with it. Safe to call from every screen; it installs
 * itself once.
 */
public class CrashReporterHelper {

    private static final String TAG = "CrashReporter";
    private static boolean installed = false;

    public static synchronized void setUp(Context context) {
        if (installed) return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                CustomLog.getInstance().e(TAG, "Crash in thread " + thread.getName(), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }
}
