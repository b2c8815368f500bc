/*
 * Uploads a local file for a course in three stages and reports the outcome both in a notification
 * and as UploadEvent posts on the default EventBus. startUpload queues an intent, and
 * onHandleIntent reads its extras and shows an ongoing notification. A server call then fetches a
 * signed upload URL and a mask URL for a freshly generated artefact ID. The file is sent with an
 * OkHttp PUT whose body reports bytes sent, which drives the progress updates. On success the mask
 * URL is saved in shared preferences and posted; each failure callback ends the notification and
 * posts a failed UploadEvent.
 */
package com.belravan.unnayan.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.MimeHelper;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.MediaToken;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CountingFileRequestBody;
import com.readystatesoftware.chuck.ChuckInterceptor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;

/**
 * An {@link IntentService} subclass for uploading files asynchronously.
 */
public class CourseUploadService extends IntentService {

    /**
     * Each upload's requests are only started on the IntentService worker thread and finish later,
     * so the profile, group and calling type are handed on to its callbacks as arguments; the
     * fields hold only the latest upload's values.
     */
    private static final String TAG = CourseUploadService.class.getCanonicalName();
    /**
     * onHandleIntent ignores any intent whose action differs from this one.
     */
    private static final String ACTION_UPLOAD = "com.belravan.unnayan.service.action.UPLOAD";
    private static final String EXTRA_FILE_PATH = "com.belravan.unnayan.service.extra.EXTRA_FILE_PATH";
    private static final String EXTRA_PROFILE_ID = "com.belravan.unnayan.service.extra.EXTRA_PROFILE_ID";
    private static final String EXTRA_GROUP_ID = "com.belravan.unnayan.service.extra.EXTRA_GROUP_ID";
    private static final String EXTRA_CALLING_TYPE = "com.belravan.unnayan.service.extra.EXTRA_CALLING_TYPE";

    /**
     * Set in handleActionUpload before any request starts, because the progress and ending
     * callbacks that later run on other threads use it.
     */
    private NotificationManager notificationManger;

    private String profileId, groupId;
    private int callingType;

    /**
     * Holds only the most recent OkHttp call; every upload or retry overwrites it.
     */
    Call call;

    public CourseUploadService() {
        super("CourseUploadService");
    }

    /**
     * Starts this service to perform upload with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startUpload(Context context, String profileID, String groupID, String filePath, int callingType) {
        Intent intent = new Intent(context, CourseUploadService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_PROFILE_ID, profileID);
        intent.putExtra(EXTRA_GROUP_ID, groupID);
        intent.putExtra(EXTRA_CALLING_TYPE, callingType);
        // The IntentService delivers intents to onHandleIntent one at a time on its worker thread.
        context.startService(intent);
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                this.profileId = intent.getStringExtra(EXTRA_PROFILE_ID);
                this.groupId = intent.getStringExtra(EXTRA_GROUP_ID);
                // Falls back to -1 when the caller left the extra out.
                this.callingType = intent.getIntExtra(EXTRA_CALLING_TYPE, -1);
                handleActionUpload(filePath, profileId, groupId);
            }
        }
    }

    /**
     * Handle action Upload in the provided background thread with the provided
     * parameters.
     */
    private void handleActionUpload(String filePath, String profileID, String groupID) {

        // Takes the text after the last '/', so '/sdcard/notes.pdf' gives 'notes.pdf'. A null path
        // throws here.
        String filestring[] = filePath.split("/");
        String fileName = filestring[filestring.length - 1];

        NotificationCompat.Builder notification = startNotification(true, "Uploading " + fileName, 0);
        notificationManger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // fileName.hashCode() is the notification ID that every later update for this file reuses,
        // so two uploads with the same file name share one notification.
        notificationManger.notify(fileName.hashCode(), notification.build());

        // callingType here is the field that onHandleIntent just set.
        getTokenForUploadingFile(filePath, profileID, groupID, callingType, fileName, notification);
    }

    private void getTokenForUploadingFile(String filePath, String profileID, String groupID, int callingType, String fileName, NotificationCompat.Builder notification) {
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String URL = getString(R.string.COURSE_GET_MEDIA_UPLOAD_TOKEN);

        // Splits on a literal dot, so 'notes.final.pdf' gives 'pdf'. A name with no dot yields the
        // whole name as its extension.
        String filestring[] = fileName.split("\\.");
        String extension = filestring[filestring.length - 1];
        // nanoTime keeps repeated uploads of the same file apart, giving an ID shaped like
        // profileId_nanos_notes.pdf.
        String artefactId = profileID + "_" + System.nanoTime() + "_" + fileName;
        MediaType mediaType = MimeHelper.parseMime(extension);

        // doServerCall reports the outcome through exactly one of the listener methods below.
        ServerInterface.doServerCall(this, Belravan.getCourseServer().getUploadCourseAttachmentToken(URL,
                accessToken, profileID, groupID, artefactId, mediaType.type(), extension),
                new ServerCallListener() {
                    @Override
                    public void onSuccess(retrofit2.Response response) {

                        MediaToken mediaToken = (MediaToken) response.body();

                        // A null body ends the notification and posts a failed UploadEvent, like
                        // the other failure paths.
                        if (mediaToken == null) {
                            startEndingNotification("Failed to upload " + fileName, fileName);
                            EventBus.getDefault().post(new UploadEvent(callingType, false, "Failed to upload " + fileName));
                            return;
                        }
                        // Assumes getData() is present whenever the body is.
                        String uploadUrl = mediaToken.getData().getSignedUrl();
                        String maskUrl = mediaToken.getData().getMaskUrl();
                        // Hands all per-upload values on as arguments, so the PUT stage doesn't
                        // read the shared fields.
                        uploadFileToAmazonServer(uploadUrl, maskUrl, filePath, extension, fileName, notification, profileID, groupID, callingType);

                    }

                    @Override
                    public void onSpecialSuccess(String responseString) {
                    }

                    @Override
                    public void onTokenRefreshed() {

                        // Repeats the whole token request after a refresh. Because nanoTime is
                        // read again, the artefact ID is new.
                        getTokenForUploadingFile(filePath, profileID, groupID, callingType, fileName, notification);
                    }

                    @Override
                    public void onGenericFailure(GenericException exp) {
                        Log.d(TAG, "onGenericFailure: "+exp.getLocalizedMessage());
                        // Puts the exception message into the notification text, unlike the other
                        // failure paths.
                        startEndingNotification("Failed to upload " + fileName+" - "+exp.getMessage(), fileName);
                        EventBus.getDefault().post(new UploadEvent(callingType, false, exp.getMessage()));
                    }

                    @Override
                    public void onFailedCustom(GeneralException exp) {
                        Log.d(TAG, "onFailedCustom: "+exp.getError().getMessage());
                        startEndingNotification("Failed to upload " + fileName, fileName);
                        EventBus.getDefault().post(new UploadEvent(callingType, false, exp.getMessage()));
                    }

                    @Override
                    public void onNoNetworkFound() {
                        startEndingNotification("Failed to upload " + fileName, fileName);
                        // The event message is the fixed text "No Network", not an exception
                        // message.
                        EventBus.getDefault().post(new UploadEvent(callingType, false, "No Network"));
                    }
                });
    }

    private void uploadFileToAmazonServer(String uploadUrl, String maskUrl, String filePath, String extension, String fileName, NotificationCompat.Builder notification, String profileId, String groupId, int callingType) {

        File file = new File(filePath);
        MediaType mediaType = MimeHelper.parseMime(extension);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new client is built on each call to this method, so a retry after a token refresh also
        // gets a fresh one.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .addInterceptor(new ChuckInterceptor(this.getApplicationContext()))
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        // Read once before sending and used as the divisor for every progress callback.
        final long size = file.length();
        //network request body
        CountingFileRequestBody body = new CountingFileRequestBody(file, mediaType.type(), new CountingFileRequestBody.ProgressListener() {

            @Override
            public void transferred(long bytesSoFar) {
                // Progress is posted only while someone subscribes to UploadEvent and the network
                // is available. Otherwise the notification is cancelled, but the transfer keeps
                // going, and a later callback can make the notification appear again.
                if (EventBus.getDefault().hasSubscriberForEvent(UploadEvent.class) && Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // bytesSoFar is the count of bytes sent so far. For example, 3 MB sent of a
                    // 12 MB file gives 25.0. A zero-length file makes this a division by zero,
                    // which yields NaN or infinity as a double, so the cast below turns it into 0
                    // or Integer.MAX_VALUE.
                    double progress = ((double) bytesSoFar / (double) size * 100.0);

                    EventBus.getDefault().post(new UploadEvent(callingType, true, (int) progress));
                    // This builder is the one created in handleActionUpload, so its text still
                    // reads "Uploading ..." while the bar moves.
                    notification.setProgress(100, ((int) progress), false);
                    notificationManger.notify(fileName.hashCode(), notification.build());

                } else {
                    hideNotification(CourseUploadService.this, fileName.hashCode());
                }
            }
        });

        //network call
        String type = mediaType.type() + "/" + mediaType.subtype();
        // PUTs the file straight to the signed URL. The Content-type is built from the MIME pair,
        // for example 'application/pdf'.
        call = client.newCall(new Request.Builder().url(uploadUrl).addHeader("Content-type", type).put(body).build());

        // enqueue returns at once and the callbacks run on OkHttp's threads, so onHandleIntent can
        // finish before the upload does.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull final Call call, @NonNull IOException exp) {
                Log.e(TAG, "Failed to upload the media on media server", exp);
                String msg = "Failed to upload " + fileName;
                startEndingNotification(msg, fileName);
                EventBus.getDefault().post(new UploadEvent(callingType, false, exp.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Reads the whole body into a string first, so it can still be logged or posted
                // after the body is closed.
                String bodyString = response.body().string();
                response.body().close();
                // Any 2xx code counts as success.
                if (response.isSuccessful()) {//200
                    sendStatusForUploadCompleteOnServer(filePath, maskUrl, fileName, profileId, groupId, callingType);
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // Fetches a new access token and then repeats the PUT to the same signed URL
                    // with the same arguments.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            uploadFileToAmazonServer(uploadUrl, maskUrl, filePath, extension, fileName, notification, profileId, groupId, callingType);
                        }
                    }, CourseUploadService.this);
                } else {
                    Log.e(TAG, "Failed to upload the media on media server" + bodyString);
                    startEndingNotification("Failed to upload " + fileName, fileName);
                    // The raw response body becomes the failure message.
                    EventBus.getDefault().post(new UploadEvent(callingType, false, bodyString));
                }
            }

        });
    }

    private void startEndingNotification(String msg, String fileName) {
        // Not ongoing and pinned at 100, this replaces the uploading notification because it uses
        // the same ID.
        NotificationCompat.Builder notificationBuilder = startNotification(false, msg, 100);
        notificationManger.notify(fileName.hashCode(), notificationBuilder.build());
    }


    private void sendStatusForUploadCompleteOnServer(String filePath, String maskUrl, String fileName, String profileId, String groupId, int callingType) {
        // The completion notification is shown before the mask URL is stored and posted.
        startEndingNotification(fileName + " upload complete", fileName);
        // Stores the mask URL under the group, profile and calling type, so a later reader can
        // find it without the event.
        SharedPref.setUploadMaskUrl(this, groupId, profileId, callingType, maskUrl);
        EventBus.getDefault().post(new UploadEvent(callingType, true, maskUrl));
    }

    @NonNull
    private NotificationCompat.Builder startNotification(boolean ongoing, String contentText, int percentage) {
        NotificationCompat.Builder notification;
        notification = new NotificationCompat.Builder(getApplicationContext());
        notification.setContentTitle("Belravan");
        notification.setContentText(contentText);
        notification.setNumber(101);
        notification.setSmallIcon(R.mipmap.notification_icon);
        notification.setAutoCancel(true);
        notification.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        notification.setCategory("progress");
        // All upload notifications share one group and each marks itself as summary.
        notification.setGroupSummary(true);
        notification.setOnlyAlertOnce(true);
        notification.setGroup("belravan-upload");
        notification.setProgress(100, percentage, false);
        notification.setPriority(Notification.PRIORITY_DEFAULT);
        notification.setOngoing(ongoing);
        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        //Vibration
        notification.setVibrate(new long[]{0, 200});
        Notification notification1 = notification.build();
        notification1.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification1.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification1.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Static so that any context can cancel a notification by ID. It does nothing when no
     * NotificationManager is returned.
     */
    public static void hideNotification(Context context, int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }

    }
}
