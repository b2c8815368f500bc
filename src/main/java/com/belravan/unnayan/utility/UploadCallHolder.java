package com.belravan.unnayan.utility;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

/**
 * The running upload call (upload token request or file upload) of each message, by message id,
 * so an upload can be cancelled from the chat.
 */
public class UploadCallHolder {

    private static final UploadCallHolder instance = new UploadCallHolder();

    private final ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<>();

    public static UploadCallHolder getInstance() {
        return instance;
    }

    public void addToUploadMap(String messageId, Call call) {
        calls.put(messageId, call);
    }

    public void removeFromUploadMap(String messageId) {
        calls.remove(messageId);
    }

    public Call getChatMediaTokenByTag(String messageId) {
        return calls.get(messageId);
    }
}
