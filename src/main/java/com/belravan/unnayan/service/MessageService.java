/*
 * A started or bound service that keeps the messaging socket connected through SocketHelper.
 * Starting it connects the socket and queues the remote-log push job. Binding connects only when
 * an account id is stored. Destroying it tears the socket down and broadcasts the start action.
 * Clients in the same process get the service object through LocalBinder.
 */
package com.belravan.unnayan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;
import com.path.android.jobqueue.JobManager;

public class MessageService extends Service {
        final String TAG = MessageService.class.getSimpleName();
        final String SERVICE_START_INTENT_NAME = "com.belravan.unnayan.start";
        JobManager mJobManager;
    private final IBinder mBinder = new LocalBinder();
    public MessageService() {
        // This runs in the constructor, before onCreate, so SocketHelper is set up before any
        // lifecycle callback calls getInstance.
        SocketHelper.setUp();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With no stored account id the binder is still returned, but no socket connection is
        // attempted.
        if(SharedPref.getAccountId(getApplicationContext())==null) {
            return mBinder;
        }

        SocketHelper.getInstance().connectOrReConnectSocket(false);
        Log.v(TAG,"OnBind");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SocketHelper.getInstance().connectOrReConnectSocket(false);
        Belravan.getInstance().tryQueueingRemoteLogPushJob();
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mJobManager = Belravan.getInstance().getJobManager();
        Log.v(TAG,"onCreate service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketHelper.getInstance().destroy();
        // Broadcasts the same start action as MessageJobService, so a receiver of that action can
        // restart messaging.
        sendBroadcast(new Intent(SERVICE_START_INTENT_NAME));
        Log.v(TAG,"onDestroy service");
    }

    public class LocalBinder extends Binder {
        public MessageService getServiceInstance(){
            return MessageService.this;
        }
    }
}
