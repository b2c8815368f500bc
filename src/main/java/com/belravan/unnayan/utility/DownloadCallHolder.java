package com.belravan.unnayan.utility;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

/**
 * The running download call of each message (by message id), so a download can be cancelled from
 * the chat.
 */
public class DownloadCallHolder {

    private static final DownloadCallHolder instance = new DownloadCallHolder();

    private final ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<>();

    public static DownloadCallHolder getInstance() {
        return instance;
    }

    public void addToDownloadMap(String messageId, Call call) {
        calls.put(messageId, call);
    }

    public void removeFromDownloadMap(String messageId) {
        calls.remove(messageId);
    }

    public Call getDownloadCallByTag(String messageId) {
        return calls.get(messageId);
    }
}
