/*
 * WorkManager task that reconnects the socket through SocketHelper and asks the application object
 * to queue a remote log push job, then reports success without checking either call's outcome.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.helper.SocketHelper;

public class MessageWorker extends Worker {
    public MessageWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        SocketHelper.getInstance().connectOrReConnectSocket(false);
        Belravan.getInstance().tryQueueingRemoteLogPushJob();
        // Indicate whether the task finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
