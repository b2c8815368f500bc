/*
 * Job for the path job queue. onAdded records the upload as queued, onRun uploads if needed and
 * then sends, and onCancel marks both the upload and the message as failed. Subclasses change only
 * four hooks: the file path, the token endpoint, the upload mode and how the returned URL is
 * stored. Each HTTP call is registered in UploadCallHolder under the message id while it runs.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaUploadContract;
import com.belravan.unnayan.eventbus.MessageMediaUploadedEvent;
import com.belravan.unnayan.eventbus.MessageSentStatusEvent;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.belravan.unnayan.utility.UploadCallHolder;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Persistent job that uploads the media of an image (content type 2) or voice note (4) message
 * and then sends the message: it asks for a signed upload URL, PUTs the file there, makes the
 * returned mask URL the message's body and emits the message. Upload states in MediaUploadContract:
 * 1 queued, 2 uploading, 3 uploaded, -1 failed. Media already uploaded (state 3) is only sent.
 */
public class UploadAndSendSingleImageOrAudioJob extends Job {
    public static final String TAG = UploadAndSendSingleImageOrAudioJob.class.getSimpleName();
    private static final int PRIORITY = JobPriority.HIGH;

    /**
     * protected so subclass hooks can read and update the message.
     */
    protected GroupChat mGroupChat;

    public UploadAndSendSingleImageOrAudioJob(GroupChat groupChat) {
        this(groupChat, getJobId(groupChat));
    }

    protected UploadAndSendSingleImageOrAudioJob(GroupChat groupChat, String jobId) {
        // requireNetwork holds the job while offline, and persist keeps it across process
        // restarts. groupBy makes jobs of one group run one at a time, and the tag lets the job be
        // found by message id.
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(groupChat.getGroupId()).addTags(jobId));
        mGroupChat = groupChat;
    }

    public static String getJobId(GroupChat groupChat) {
        // The tag is the class's simple name plus the message id, such as
        // "UploadAndSendSingleImageOrAudioJob42" for message 42. The subclass builds its tag from
        // its own name, so the two kinds never share a tag.
        return TAG + groupChat.getId();
    }

    /**
     * The local file to upload.
     */
    protected String getLocalPath() {
        return mGroupChat.getLocalMediaPath();
    }

    protected int getUploadTokenPath() {
        return R.string.CHAT_MEDIA_UPLOAD_TOKEN_URL;
    }

    protected String getUploadMode() {
        // Any content type other than 4 is uploaded in image mode.
        return mGroupChat.getMessageContentType() == 4 ? "audio" : "image";
    }

    /**
     * Makes the uploaded file's mask URL the message's remote path and body, in memory and in the
     * database.
     */
    protected void applyRemoteUrl(SQLiteDatabase db, String maskUrl) throws Exception {
        mGroupChat.setTextMessage(maskUrl);
        mGroupChat.setRemoteMediaPath(maskUrl);
        GroupMessageContract.updateMessageRemoteUri(db, mGroupChat.getId(), maskUrl);
        // Success is judged on updateMessage alone. Any count other than exactly one row throws,
        // which fails this run and passes it to shouldReRunOnThrowable.
        if (GroupMessageContract.updateMessage(db, mGroupChat.getId(), maskUrl, mGroupChat.getMessageContentType()) != 1)
            throw new Exception("Failed to store the uploaded media's URL");
    }

    @Override
    public void onAdded() {
        // State 1 is written as soon as the job enters the queue, before requireNetwork lets it
        // run.
        MediaUploadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(),
                mGroupChat.getMessageContentType(), 1, mGroupChat.getGroupId());
        Log.v(TAG, "onAdded " + mGroupChat.getId());
    }

    @Override
    public void onRun() throws Throwable {
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        // A run that finds state 3 skips the upload and only sends, for example a retry after a
        // run that stored the URL and then threw while sending.
        if (MediaUploadContract.fetchStateValue(db, mGroupChat.getId()) != 3) {
            MediaUploadContract.updateOrInsert(db, mGroupChat.getId(), mGroupChat.getMessageContentType(), 2, mGroupChat.getGroupId());
            File file = new File(getLocalPath());
            // Takes the text after the last dot, lower-cased, so "IMG_01.JPG" gives "jpg". A name
            // without a dot gives lastIndexOf -1, so the whole name is used.
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
            // Order matters: the mask URL is stored only after the PUT succeeds, and state 3 only
            // after it is stored. A failure at any step leaves the state at 2, so the next run
            // repeats the whole upload.
            JSONObject urls = fetchUploadUrls(extension);
            upload(urls.getString("signed_url"), file, extension);
            applyRemoteUrl(db, urls.getString("mask_url"));
            MediaUploadContract.updateOrInsert(db, mGroupChat.getId(), mGroupChat.getMessageContentType(), 3, mGroupChat.getGroupId());
            EventBus.getDefault().post(new MessageMediaUploadedEvent(mGroupChat));
        }
        // Sending happens whether or not this run uploaded anything.
        GroupMessageHandler.sendGroupMessageEvent(mGroupChat);
    }

    private OkHttpClient client(Context context) {
        // A new client is built for each request, with timeouts in seconds from integer resources;
        // the write timeout reuses the read value.
        return new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();
    }

    /**
     * The signed upload URL and the mask URL ("signed_url", "mask_url") for the file.
     */
    private JSONObject fetchUploadUrls(String extension) throws Exception {
        Context context = Belravan.getInstance().getApplicationContext();
        HttpUrl url = HttpUrl.parse(String.format("%s://%s:%s%s", context.getString(R.string.API_SERVER_PROTOCOL),
                context.getString(R.string.API_SERVER_HOST), context.getString(R.string.API_HOST_PORT),
                context.getString(getUploadTokenPath()))).newBuilder()
                .addQueryParameter("p_id", mGroupChat.getProfileId())
                .addQueryParameter("g_id", mGroupChat.getGroupId())
                .addQueryParameter("tokn", TokenSecurityUtility.getAccessToken(context))
                .addQueryParameter("ah", SHA512Helper.sha512Generator(SharedPref.getAccountId(context)))
                .addQueryParameter("mode", getUploadMode())
                .addQueryParameter("file_type", extension).build();
        Call call = client(context).newCall(new Request.Builder().url(url).build());
        // The call is added before execute and removed in finally, so the holder keeps it only
        // while the request is in flight. The PUT in upload is later registered under the same id.
        UploadCallHolder.getInstance().addToUploadMap(mGroupChat.getId(), call);
        // try-with-resources closes the response on every path, including the throws inside the
        // block.
        try (Response response = call.execute()) {
            String body = response.body().string();
            if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                // A fresh token is fetched first. The run then fails with exactly "TOKEN EXPIRED",
                // which shouldReRunOnThrowable matches to retry at once, without backoff.
                GenericGetTokenUtility.getAccessTokenForJob(context);
                throw new Exception("TOKEN EXPIRED");
            }
            if (!response.isSuccessful()) throw new Exception("Upload URL refused: HTTP " + response.code());
            // Only the "data" object is returned. onRun reads signed_url and mask_url from it, and
            // a missing key throws JSONException.
            return new JSONObject(body).getJSONObject("data");
        } finally {
            UploadCallHolder.getInstance().removeFromUploadMap(mGroupChat.getId());
        }
    }

    private void upload(String signedUrl, File file, String extension) throws Exception {
        Context context = Belravan.getInstance().getApplicationContext();
        Call call = client(context).newCall(new Request.Builder().url(signedUrl)
                .put(RequestBody.create(Belravan.getMediaType(extension), file)).build());
        UploadCallHolder.getInstance().addToUploadMap(mGroupChat.getId(), call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new Exception("Upload failed: HTTP " + response.code());
        } finally {
            UploadCallHolder.getInstance().removeFromUploadMap(mGroupChat.getId());
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Checked first, so not even a token expiry is retried once runCount reaches the limit of
        // 3 from getRetryLimit. CANCEL leads the queue to call onCancel.
        if (runCount >= maxRunCount) return RetryConstraint.CANCEL;
        if ("TOKEN EXPIRED".equals(throwable.getMessage())) return RetryConstraint.RETRY;
        // Other failures wait before the next run, with a backoff that starts from a 1000 ms base
        // and grows with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    /**
     * Reached when the user cancels or retries run out: the upload and the message are marked
     * failed so the chat offers a retry.
     */
    @Override
    protected void onCancel() {
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        // -1 is written in both places. onRun skips the upload only on state 3, so a later job for
        // this message uploads again.
        MediaUploadContract.updateOrInsert(db, mGroupChat.getId(), mGroupChat.getMessageContentType(), -1, mGroupChat.getGroupId());
        GroupMessageContract.updateMessageSentStatus(db, mGroupChat.getId(), -1);
        EventBus.getDefault().post(new MessageSentStatusEvent(mGroupChat, -1));
        Log.v(TAG, "onCancel " + mGroupChat.getId());
    }
}
