/*
 * Keeps one process-wide Socket.IO connection to the chat server and drives its lifecycle.
 * connectOrReConnectSocket checks for a stored account id, an existing connection and a connect
 * attempt already in flight, tracked by a timestamped flag. connect then builds a websocket-only
 * socket whose query string carries the account id, the access token, a SHA-512 digest of the
 * account id and the handshake time, and binds the listeners. When the connect event fires,
 * sendInitialize emits "init"; on the server's acknowledgement it clears the flag and resends or
 * expires messages left unsent in the local database. setUp must run before getInstance returns
 * anything but null.
 */
package com.belravan.unnayan.helper;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaUploadContract;
import com.belravan.unnayan.jobs.UploadAndSendSingleImageOrAudioJob;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.sockethandlers.AdminSeenHandler;
import com.belravan.unnayan.sockethandlers.ExtraEventHandler;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.sockethandlers.PluginEventHandler;
import com.belravan.unnayan.sockethandlers.ProfileEventHandlers;
import com.belravan.unnayan.tokenSecurity.GCMAndAIDLinker;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;
import com.belravan.unnayan.utility.MyActivityLifecycleCallbacks;
import com.belravan.unnayan.utility.SHA512Helper;
import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the single Socket.IO connection to the chat server.
 * Making an explicit forced call to connectOrReConnectSocket causes it to disconnect first if it was already connected.
 */
public class SocketHelper {
    /**
     * Assigned only by setUp, and each call replaces it, so the socket and the in-progress flag
     * belong to whichever instance was created last.
     */
    private static SocketHelper ourInstance = null;

    /**
     * Handler on the main thread; disconnectAfterCountdown uses it to remove pending posts of
     * mRunnable.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    final Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(mSocket != null) {
                // Nothing to do when the countdown ends
            }
        }
    };
    private IO.Options options = new IO.Options();
    private Socket mSocket = null;
    /**
     * Resolved once when the class loads, so Belravan.getInstance() must already return its
     * instance by then. It is used for resources, shared preferences and the token calls.
     */
    private static Context mContext=Belravan.getInstance().getApplicationContext();
    /**
     * Blocks overlapping connect attempts. It is read only through
     * getOrSetIsConnectRequestInProgress and written only through setIsConnectRequestInProgress,
     * and both synchronize on this instance.
     */
    private Boolean isSocketConnectAlreadyInProgress = false;
    /**
     * Time in ms of the last flag write. While it is 0 the flag is never reset by the deadlock
     * timeout.
     */
    private long mLastTimeWeTriedConnectingSocket = 0;
    final static String TAG = "SocketHelper";

    /**
     * The listeners from here through onMessage only log their event through SocketInterceptor.
     * bindSocket attaches them and unbindSocket detaches them, matching each listener by the
     * object itself.
     */
    public Emitter.Listener onPong = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("pong");
        }
    };

    public Emitter.Listener onPing = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("ping");
        }
    };

    public Emitter.Listener onReconnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("reconnecting");
        }
    };

    public Emitter.Listener onReconnectAttempt = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("reconnect_failed");
        }
    };

    public Emitter.Listener onReconnectFailed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("reconnect_failed");
        }
    };

    public Emitter.Listener onReconnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("reconnect");
        }
    };

    public Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("reconnect");
        }
    };

    public Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("message");
        }
    };

    /**
     * Logs the error. If the first argument's text equals "Expired Token", it requests a new
     * access token and reconnects once that token arrives.
     */
    public Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("error");
            CustomLog.getInstance().v(TAG, "There was a connection error");
            CustomLog.getInstance().d(TAG + "Args0", args[0].toString());
        try{if(args[0].toString().contentEquals("Expired Token")){

            GenericGetTokenUtility.getAccessTokenForService(new OnSuccessfulMethodListener() {
                @Override
                public void run() {
                    // Not forced, so when the token arrives this call is skipped if a socket is
                    // connected, or if the in-progress flag is set again and its deadlock period
                    // has not passed.
                    connectOrReConnectSocket(false);
                }
            },mContext);
        }
            // Clears the flag whether or not the token had expired, so this failed attempt no
            // longer blocks a later non-forced connect.
            getInstance().setIsConnectRequestInProgress(false);
        }catch (StackOverflowError e){
            CustomLog.getInstance().d(TAG,"Caught a stack overflow error! in onImagePickerError");
        }catch (Exception e){
            CustomLog.getInstance().d(TAG,"Caught a general error! in onImagePickerError");
        }
        }
    };

    public Emitter.Listener onConnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("connecting");
        }
    };

    /**
     * Runs each time the manager opens a transport. It hooks that transport's request and response
     * header events so the headers are logged through SocketInterceptor.
     */
    public Emitter.Listener onTransportHandler = new Emitter.Listener() {

        @Override
        public void call(final Object... objects) {

            // The manager passes the new Transport as the first argument of its "transport" event.
            final Transport transport = (Transport)objects[0];
            transport.on("requestHeaders", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    SocketInterceptor.logSentSocketTransport(objects[0]);
                }
            });
            transport.on("responseHeaders", new Emitter.Listener() {
                @Override
                public void call(Object... responseHeaders) {
                    SocketInterceptor.logReceivedSocketTransport(responseHeaders[0]);
                }
            });
        }
    };

    /**
     * The flag set by connectOrReConnectSocket stays true here. sendInitialize clears it once the
     * init acknowledgement arrives or the init fails.
     */
    public Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CustomLog.getInstance().v(TAG, "We have successfully connected to the socket server.");
            sendInitialize();
        }
    };

    public Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("disconnect");
        }
    };

    /**
     * Same token-refresh handling as onError, for errors raised while the connection is being
     * opened.
     */
    public Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("connect_error");
            CustomLog.getInstance().v(TAG, "There was a connection error");
            CustomLog.getInstance().v(TAG + "Args0", args[0].toString());

          try{  if(args[0].toString().contentEquals("Expired Token")){

            GenericGetTokenUtility.getAccessTokenForService(new OnSuccessfulMethodListener() {
                @Override
                public void run() {
                    connectOrReConnectSocket(false);
                }
            },mContext);
        }
            // Cleared for every connect error, expired token or not, so the next non-forced
            // connect is not blocked.
            getInstance().setIsConnectRequestInProgress(false);}catch (StackOverflowError e){
              CustomLog.getInstance().d(TAG,"Caught a stack overflow error! in onConnectError");
          }catch (Exception e){
              CustomLog.getInstance().d(TAG,"Caught a generic error! in onConnectError");
          }
        }

    };

    /**
     * Clears the flag only; starting a new attempt is left to the next connectOrReConnectSocket
     * call.
     */
    public Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            CustomLog.getInstance().d(TAG, "There was a connection timeout");
            SocketInterceptor.logEventReceived("connect_timeout");
            getInstance().setIsConnectRequestInProgress(false);
        }
    };

    /**
     * Logs the caller's stack trace and creates a fresh instance. A previous instance's socket is
     * not closed here.
     */
    public static void setUp() {
        CustomLog.getInstance().d(TAG, CustomLog.getStackTraceString(new Exception()));
        ourInstance = new SocketHelper();
    }

    private SocketHelper() {
        CustomLog.getInstance().v(TAG, "I am a unique instance!");

    }

    /**
     * Returns null until setUp has run. The listeners and sendInitialize call it without checking
     * for null.
     */
    public static SocketHelper getInstance(){
        return ourInstance;
    }


    /**
     * True only when a socket exists and the client reports it connected. A closed or
     * not-yet-connected socket gives false.
     */
    public Boolean isAlreadyConnected() {
        return mSocket!=null && mSocket.connected();
    }

    /**
     * The same handshake time goes into the connect URL as utm and into the init payload as utm.
     */
    private Long mUserTimeAtHandshake = 0l; //When this is 0 then we can assume that we have never sent handshake before

    private void setUserTimeAtHandshake(long userTimeAtHandshake) {
        mUserTimeAtHandshake = userTimeAtHandshake;
    }

    private Long getUserTimeAtHandshake() {
        return mUserTimeAtHandshake;
    }

    // Resets the in-progress flag when the last connect attempt is older than the deadlock period
    private synchronized Boolean getOrSetIsConnectRequestInProgress() {

        CustomLog.getInstance().d(TAG, "Getting isSocketConnectAlreadyInProgress = " + isSocketConnectAlreadyInProgress);
        long now = System.currentTimeMillis() ;
        // Example: with a limit of 30000 ms and the flag set at t=0, a check at t=29000 still
        // reports true, while a check at t=30000 clears it. This way a stalled attempt cannot
        // block non-forced reconnects forever.
        if (mLastTimeWeTriedConnectingSocket != 0 && now - mLastTimeWeTriedConnectingSocket >= mContext.getResources().getInteger(R.integer.MAX_LENGTH_RECONNECT_DELAY_TO_AVOID_DEADLOCK_IN_MS)) {
            CustomLog.getInstance().d(TAG, "Exceeded connect deadlock period. Setting isSocketConnectAlreadyInProgress = false");
            // Restamps the time, so the next reset needs another full period to pass.
            mLastTimeWeTriedConnectingSocket = now;
            isSocketConnectAlreadyInProgress = false;
        }
        return isSocketConnectAlreadyInProgress;
    }

    private synchronized void setIsConnectRequestInProgress(Boolean isSocketConnectAlreadyInProgress) {
        CustomLog.getInstance().d(TAG, "Setting isSocketConnectAlreadyInProgress = " + isSocketConnectAlreadyInProgress);
        // Every write, whether true or false, restamps the time, so the deadlock period always
        // counts from the latest change.
        mLastTimeWeTriedConnectingSocket = System.currentTimeMillis();
        this.isSocketConnectAlreadyInProgress = isSocketConnectAlreadyInProgress;
    }

    /**
     * Called only from connectOrReConnectSocket, after the flag was set. If IO.socket rejects the
     * URL, the exception is swallowed and the flag stays true until
     * getOrSetIsConnectRequestInProgress times it out.
     */
    private synchronized void connect(String accountId){
        CustomLog.getInstance().d(TAG, CustomLog.getStackTraceString(new Exception()));
        try {

            String protocol = mContext.getResources().getString(R.string.CHAT_SERVER_PROTOCOL);
            String host = mContext.getResources().getString(R.string.CHAT_SERVER_HOST);
            String port = mContext.getResources().getString(R.string.CHAT_HOST_PORT);

            String token;
            String ah_token;
            // ah is the SHA-512 digest that SHA512Helper computes from the stored account id.
            ah_token=SHA512Helper.sha512Generator(SharedPref.getAccountId(mContext));
            token = TokenSecurityUtility.getAccessToken(mContext);
            // A missing token becomes an empty tokn value instead of the text "null" in the URL.
            if (token == null) {
                token = "";
            }


            // options is one shared field, so these settings are written again before every socket
            // is built.
            options.multiplex = true;
            options.secure = false;
            options.transports = new String[]{"websocket"}; // Websocket only, no polling

            // Set the user time at handshake
            setUserTimeAtHandshake(System.currentTimeMillis());


            // Release the previous socket instance before replacing it
            if (mSocket != null) {
                // Listeners come off before the old socket closes, so events it raises while
                // shutting down do not reach the shared handlers.
                unbindSocket();
                mSocket.close();
            }

            // Create and set the connection time socket instance
            mSocket = IO.socket(String.format("%s://%s:%s?aid=%s&tokn=%s&ah=%s&utm=%s", protocol, host, port, accountId, token, ah_token,getUserTimeAtHandshake().toString()), options);

            // Set the socket timeout, configured in seconds
            mSocket.io().timeout(mContext.getResources().getInteger(R.integer.socket_timeout) * 1000);

            // Clean and then re-establish event listeners
            unbindSocket();
            // The unbind just before clears any earlier registrations, then this attaches the
            // listeners to the new socket.
            bindSocket();

            // Returns at once. The outcome arrives later through onConnect, onConnectError,
            // onError or onConnectTimeout.
            mSocket.connect();

        }catch (URISyntaxException e) {
            // Malformed server address, nothing to connect to
        }
    }

    /**
     * The checks run in order. Without an account id it does nothing. If already connected and not
     * forced, it skips. If an attempt is in flight and not forced, it skips. Otherwise it
     * disconnects any live socket, sets the flag and connects. Forcing bypasses both skips but
     * still needs an account id.
     */
    public synchronized void connectOrReConnectSocket(Boolean forceConnection) {

        // Check if we have logged in, if not do nothing! Else continue with the connect.
        String accountId;
        if ((accountId = SharedPref.getAccountId(mContext)) == null) {
            return;
        }

        // Skip if already connected unless we are force connecting
        else if (mSocket != null && mSocket.connected() && !forceConnection) {
            CustomLog.getInstance().v(TAG, "Socket already connected and force was false! Skipping!");
            return;
        }

        else if(getOrSetIsConnectRequestInProgress() && !forceConnection) {
            CustomLog.getInstance().v(TAG, "Socket connecting request already in progress!");

            return;
        }
        else {
            CustomLog.getInstance().v(TAG, "Going to try to connect to Socket server!");

            // Disconnect if already connected.
            if (mSocket != null && mSocket.connected()) {
                // Disconnects the live socket first. connect then unbinds and closes it before
                // replacing it.
                mSocket.disconnect();
            }
            // Set before connect. Because this method is synchronized, a concurrent non-forced
            // call waits and then sees the flag as true.
            setIsConnectRequestInProgress(true);
            connect(accountId);
        }
    }

    /**
     * Tears the socket down only when the app is not in the foreground (or the API level is below
     * ICE_CREAM_SANDWICH) and GCMAndAIDLinker.canDisconnectSocket allows it. mSocket keeps
     * pointing at the closed socket, so isAlreadyConnected reports false and the next
     * connectOrReConnectSocket builds a new one.
     */
    public synchronized void destroy() {
        if(mSocket == null) {
            return;
        }
        else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && isAppInForeground()) {
                CustomLog.getInstance().v(TAG, "App in foreground not shutting down socket! Queuing another disconnect countdown!");
                return;
            }
            else {
                if (GCMAndAIDLinker.canDisconnectSocket(mContext)) {
                    mSocket.disconnect();
                    unbindSocket();
                    mSocket.close();
                    CustomLog.getInstance().v("Destroy Tag", "Destroying because GCM and AID Linked");
                    CustomLog.getInstance().v(TAG, "Socket Destroyed!");

                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean isAppInForeground() {
        return MyActivityLifecycleCallbacks.isApplicationInForeground();
    }

    /**
     * Removes any pending posts of mRunnable from the main-thread handler.
     */
    public void disconnectAfterCountdown() {
        // Cancel any pending disconnect countdown
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Null before the first connect. sendInitialize calls it only after isAlreadyConnected has
     * returned true.
     */
    public Socket getSocket(){
        return mSocket;
    }

    /**
     * Must pass the same listener objects that bindSocket attached, since off matches by instance.
     * A fresh listener object would leave the original attached.
     */
    private synchronized void unbindSocket() {
        if(mSocket == null) {
            return;
        }
        else {
            // Remove event listeners
            mSocket.off("extra", ExtraEventHandler.onExtraEvent);
            mSocket.off("g_m", GroupMessageHandler.onGroupMessage);
            mSocket.off("plg", PluginEventHandler.onPluginActivationEvent);
            mSocket.off("ad_seen", AdminSeenHandler.onAdminSeen);


            mSocket.off("prof_c", ProfileEventHandlers.onProfileCreate);
            mSocket.off("prof_r", ProfileEventHandlers.onProfileDelete);
            mSocket.off("pnam_e", ProfileEventHandlers.onProfileNameEdit);
            mSocket.off("ppic_e", ProfileEventHandlers.onProfilePicEdit);
            mSocket.off("ppic_r", ProfileEventHandlers.onProfilePicRemove);
            // Remove the listener for the transporthandler
            mSocket.io().off("transport", onTransportHandler);
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_CONNECTING, onConnecting);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_ERROR, onError);
            mSocket.off(Socket.EVENT_MESSAGE, onMessage);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
            mSocket.off(Socket.EVENT_RECONNECT, onReconnect);
            mSocket.off(Socket.EVENT_RECONNECT_ERROR, onReconnectError);
            mSocket.off(Socket.EVENT_RECONNECT_FAILED, onReconnectFailed);
            mSocket.off(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttempt);
            mSocket.off(Socket.EVENT_RECONNECTING, onReconnecting);
            mSocket.off(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttempt);
            mSocket.off(Socket.EVENT_RECONNECTING, onReconnecting);
            mSocket.off(Socket.EVENT_PING, onPing);
            mSocket.off(Socket.EVENT_PONG, onPong);
        }
    }

    /**
     * Needs mSocket to be non-null. Custom server events go to static handlers in the
     * sockethandlers classes, and lifecycle events go to this instance's fields.
     */
    private synchronized void bindSocket() {
        // Add the listener for the transporthandler for the initial mSocket instance
        mSocket.io().on("transport", onTransportHandler);

        // Add event listeners
        mSocket.on("extra", ExtraEventHandler.onExtraEvent);

        mSocket.on("g_m", GroupMessageHandler.onGroupMessage);

        mSocket.on("plg", PluginEventHandler.onPluginActivationEvent);

        mSocket.on("ad_seen", AdminSeenHandler.onAdminSeen);


        mSocket.on("prof_c", ProfileEventHandlers.onProfileCreate);
        mSocket.on("prof_r", ProfileEventHandlers.onProfileDelete);
        mSocket.on("pnam_e", ProfileEventHandlers.onProfileNameEdit);
        mSocket.on("ppic_e", ProfileEventHandlers.onProfilePicEdit);
        mSocket.on("ppic_r", ProfileEventHandlers.onProfilePicRemove);

        // Socket lifecycle events
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on(Socket.EVENT_CONNECTING, onConnecting);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.on(Socket.EVENT_ERROR, onError);
        mSocket.on(Socket.EVENT_MESSAGE, onMessage);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout);
        mSocket.on(Socket.EVENT_RECONNECT, onReconnect);
        mSocket.on(Socket.EVENT_RECONNECT_ERROR, onReconnectError);
        mSocket.on(Socket.EVENT_RECONNECT_FAILED, onReconnectFailed);
        mSocket.on(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttempt);
        mSocket.on(Socket.EVENT_RECONNECTING, onReconnecting);
        mSocket.on(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttempt);
        mSocket.on(Socket.EVENT_RECONNECTING, onReconnecting);
        mSocket.on(Socket.EVENT_PING, onPing);
        mSocket.on(Socket.EVENT_PONG, onPong);
    }

    /**
     * Invoked from onConnect. If the socket is no longer connected or no account id is stored, it
     * clears the flag and returns without sending anything.
     */
    public static void sendInitialize () {
        CustomLog.getInstance().d(TAG, "Sending init");
        if (!getInstance().isAlreadyConnected()) {
            getInstance().setIsConnectRequestInProgress(false);
            return;
        }
        String aid = null;

        if ((aid = SharedPref.getAccountId(mContext)) == null) {
            getInstance().setIsConnectRequestInProgress(false);
            return;
        }
        else {

            // Defining the JSONObject and Events to be fired
            JSONObject jsonObject = new JSONObject();

            /* The try-catch is needed since `.put()` throws a JSONException;
             * the catch reports the error instead of crashing the app.
             */
            try {
                jsonObject.put("aid", aid);
                jsonObject.put("cl", "A");
                jsonObject.put("ver", Belravan.getVersionName());
                // The same handshake time that was sent as utm in the connect URL.
                jsonObject.put("utm", getInstance().getUserTimeAtHandshake());

                // Acknowledgement from the server for the initialize event
                getInstance().getSocket().emit("init", jsonObject, new Ack() {
                    @Override
                    public void call(Object... registerUserResponse) {
                        SocketInterceptor.logEventSent("init");
                        CustomLog.getInstance().d(TAG, "Hey, I got a callback from the server for the initialize event");

                        // The flag is cleared only on acknowledgement or on a failure below. If
                        // the server never acknowledges, the flag stays set until the deadlock
                        // period passes.
                        getInstance().setIsConnectRequestInProgress(false);
                        // Runs on the thread that delivers the acknowledgement, after the flag is
                        // cleared.
                        sendNotSentMessages();
                    }
                });

            } catch (JSONException e) {
                CustomLog.getInstance().e(TAG, jsonObject.toString());
                CustomLog.getInstance().e(TAG, "error", e);
                getInstance().setIsConnectRequestInProgress(false);
            }
            catch (Exception e){
                CustomLog.getInstance().e(TAG, "error", e);
                getInstance().setIsConnectRequestInProgress(false);
            }
        }
    }

    /**
     * Reads every unsent group message and either resends it or marks its sent status as -1. Text
     * and media messages follow different age limits.
     */
    private static void sendNotSentMessages()
    {
        final SQLiteDatabase db=MessageDbHelper.getInstance().getMyWritableDataBase();
        GroupChat[] notsentMessages=GroupMessageContract.readNotSentMessages(db);
        // Example: a content type 1 message created 25 hours ago exceeds INTERVAL_DAY (86,400,000
        // ms) and is marked -1, while one created 2 hours ago is sent again.
        for(int i=0;i<notsentMessages.length;i++)
        {
            // Content type 1 is a text message
            if(notsentMessages[i].getMessageContentType()== 1)
            {
                // Text messages older than a day are marked failed (-1)
                if((System.currentTimeMillis()-notsentMessages[i].getMessageTime())> AlarmManager.INTERVAL_DAY)
                    GroupMessageContract.updateMessageSentStatus(db, notsentMessages[i].getId(),-1);
                else
                    GroupMessageHandler.sendGroupMessage(notsentMessages[i], false, null);
            }
            else
            {
                // Copied to a final local because the cancel callback runs asynchronously and must
                // use this message, not whatever the loop index points to by then.
                final GroupChat chat= notsentMessages[i];
                // Only media messages with sent status 0 are handled; others are left as they are.
                // Example: a media message 90 minutes old whose upload state is not 3 exceeds
                // INTERVAL_HOUR (3,600,000 ms), so jobs tagged with its job id are cancelled.
                if(chat.getSentStatus()==0) {
                    // Upload state 3: media uploaded but the message was not sent
                    if (MediaUploadContract.fetchStateValue(db, chat.getId()) == 3)
                        GroupMessageHandler.sendGroupMessage(notsentMessages[i], false, false);
                    // Media pending for more than an hour: mark failed if no upload job was still queued
                    else if ((System.currentTimeMillis() - notsentMessages[i].getMessageTime()) > AlarmManager.INTERVAL_HOUR)
                        Belravan.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                            @Override
                            public void onCancelled(CancelResult cancelResult) {
                                // Zero cancelled jobs means no upload job for this message was
                                // pending, so it is marked -1. If a job was cancelled, the status
                                // is left unchanged.
                                if (cancelResult.getCancelledJobs().size() == 0) {
                                    GroupMessageContract.updateMessageSentStatus(db, chat.getId(), -1);
                                }


                            }
                        }, TagConstraint.ANY, UploadAndSendSingleImageOrAudioJob.getJobId(notsentMessages[i]));
                }
            }
        }
    }
}
