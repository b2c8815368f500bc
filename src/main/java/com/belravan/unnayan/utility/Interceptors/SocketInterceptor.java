package com.belravan.unnayan.utility.Interceptors;

import com.belravan.unnayan.utility.CustomLog;

/**
 * Logs the Socket.IO traffic: events received and sent, and the headers of the transport's
 * handshake.
 */
public class SocketInterceptor {

    private static final String TAG = "SocketInterceptor";

    public static void logEventReceived(String event) {
        CustomLog.getInstance().v(TAG, "<-- event " + event);
    }

    public static void logEventSent(String event) {
        CustomLog.getInstance().v(TAG, "--> event " + event);
    }

    public static void logSentSocketTransport(Object requestHeaders) {
        CustomLog.getInstance().v(TAG, "--> transport headers " + requestHeaders);
    }

    public static void logReceivedSocketTransport(Object responseHeaders) {
        CustomLog.getInstance().v(TAG, "<-- transport headers " + responseHeaders);
    }
}
