package com.belravan.unnayan.analytics;

import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.contract.RemoteLoggerContract;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.RemoteLogEventData;

import java.util.List;

/**
 * Keeps events for the remote log server in the local database until they are pushed.
 */
public class RemoteLogger {

    public static final int MAX_RETRIES_CONTACT_PUSH = 3;
    // Logs are pushed at most once a day.
    public static final long LOG_PUSH_FREQUENCY = 24 * 60 * 60 * 1000L;

    public static class REMOTE_LOG_EVENT {
        public static final String LOG = "log";
    }

    /**
     * Stores the events for a later push; returns how many were stored.
     */
    public static int trySavingForPush(List<RemoteLogEventData> events) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        int saved = 0;
        for (RemoteLogEventData event : events) {
            if (RemoteLoggerContract.insert(db, event) != -1) saved++;
        }
        return saved;
    }
}
