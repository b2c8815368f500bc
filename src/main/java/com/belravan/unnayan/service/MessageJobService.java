/*
 * A JobService that keeps the messaging socket up. Each job run connects or reconnects through
 * SocketHelper and asks Belravan to queue a remote-log push job. When the service is destroyed it
 * tears the socket down and broadcasts the start action, so a receiver of that action can bring
 * messaging back.
 */
package com.belravan.unnayan.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.utility.CustomLog;
import com.path.android.jobqueue.JobManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MessageJobService extends JobService {
    /**
     * This is the same action string that MessageService broadcasts when it is destroyed.
     */
    final String SERVICE_START_INTENT_NAME = "com.belravan.unnayan.start";
    JobManager mJobManager;

    public MessageJobService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        CustomLog.getInstance().d("MessageService", "In Message Job Service: onCreate");
        // setUp runs here, before any SocketHelper.getInstance call in this service.
        SocketHelper.setUp();
        mJobManager = Belravan.getInstance().getJobManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.getInstance().d("MessageService", "In Message Job Service: onDestroy");
        reConnectService();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean onStartJob(JobParameters params) {
        CustomLog.getInstance().d("MessageService", "In Message Job Service: onStartJob");
        SocketHelper.getInstance().connectOrReConnectSocket(false);
        Belravan.getInstance().tryQueueingRemoteLogPushJob();
        // Returning true tells the scheduler that the work is still running, so the job stays
        // active until jobFinished is called or the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CustomLog.getInstance().d("MessageService", "In Message Job Service: onStopJob");
        return true;// reschedule the job
    }

    public void reConnectService() {
        CustomLog.getInstance().d("MessageService", "In Message Job Service: reConnectService");
        // Called from onDestroy. The socket is destroyed first, and then the start action is
        // broadcast.
        SocketHelper.getInstance().destroy();
        sendBroadcast(new Intent(SERVICE_START_INTENT_NAME));
    }
}
