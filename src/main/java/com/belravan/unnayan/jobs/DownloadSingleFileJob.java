/*
 * Downloads the picture or media attached to one group chat message as a persisted background job,
 * storing each stage in the media download table and posting EventBus events for the UI. onAdded
 * records status 1, and onRun calls refreshMediaRemoteUrl, which trades the message text for a
 * signed URL from the API server and passes it to downloadSingleFileAndProceed. That method
 * streams the file into the compressed image path, then stores the path in the message row through
 * updateMessageLocalUrl. Thrown exceptions decide the retry path in shouldReRunOnThrowable, and
 * onCancel resets the rows to -1.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaDownloadContract;
import com.belravan.unnayan.eventbus.GroupMessageMediaUpdated;
import com.belravan.unnayan.eventbus.MediaDownloadProgressEvent;
import com.belravan.unnayan.eventbus.MediaStatusUpdateEvent;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.DownloadCallHolder;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

public class DownloadSingleFileJob extends Job {
    /**
     * Also serves as the prefix of the tag built by getJobId, which keeps these tags apart from
     * the ones DownloadSingleDocument builds for the same message.
     */
    public static final String TAG = DownloadSingleFileJob.class.getSimpleName();
    /**
     * Bytes asked for per read; each read that returns data also posts a progress event and writes
     * a row.
     */
    public static final int DOWNLOAD_CHUNK_SIZE = 2048;
    private static final int PRIORITY = JobPriority.MID;

    /**
     * The message being downloaded; after success it also carries the local path and download
     * status 4.
     */
    private GroupChat mGroupChat;
    private final String mProfileId;
    /**
     * Shared by every instance and set only once, by the static block.
     */
    private static Context mContext;

    static {
        // Runs when the class is first loaded, so the Belravan instance must already exist before
        // a job is built or restored from the persisted queue.
        mContext = Belravan.getInstance().getApplicationContext();
    }

    /*
        create a job to download picture
     */
    public DownloadSingleFileJob(GroupChat groupChat, String profileId) {
        // requireNetwork waits for connectivity, persist keeps the job across restarts, groupBy
        // serialises jobs of one group, and the tag makes the job findable by message id.
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(groupChat.getGroupId()).addTags(getJobId(groupChat)));
        mGroupChat = groupChat;
        mProfileId = profileId;
    }

    /**
     * The tag is TAG followed by the message id, so there is one distinct tag per message.
     */
    public static String getJobId(GroupChat groupChat) {
        return TAG + groupChat.getId();
    }

    /*
        this function is responsible for updating the download field for a message in db.
        assumption is that the file has been downloaded
     */
    private static Integer updateMessageLocalUrl(String messageId, String localPath) {
        // Returns the number of rows the update changed; callers accept only 1.
        return GroupMessageContract.updateMessageLocalUri(MessageDbHelper.getInstance()
                .getMyWritableDataBase(), messageId, localPath);
    }

    @Override
    public void onAdded() {
        //even before we started the job, we fetch the message and add an entry for downloads for the same
        if (mGroupChat.getMessageContentType() == 2) {
            // Only content types 2 and 4 get a row, with status 1, progress 0 and size 0; the
            // event below is posted for every type.
            MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance()
                            .getMyWritableDataBase(), mGroupChat.getId(), 2,
                    1, 0, 0, mGroupChat.getGroupId());
        } else if (mGroupChat.getMessageContentType() == 4) {
            MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(), 4, 1, 0, 0, mGroupChat.getGroupId());
        }

        //send out events to update the UI
        EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, 1));
        Log.v(TAG, "Added");

    }

    @Override
    public void onRun() throws Throwable {
        Log.v(TAG, getTags().toString());

        // Every exception thrown from here is passed to shouldReRunOnThrowable.
        refreshMediaRemoteUrl(mGroupChat);

    }

    @Override
    protected void onCancel() {
        //update db so that the UI knows that no file downloads are happening
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        // The local URI is cleared for every message, while the -1 row is written only for content
        // types 2 and 4.
        GroupMessageContract.updateMessageLocalUri(db, mGroupChat.getId(), null);
        if (mGroupChat.getMessageContentType() == 2) {
            MediaDownloadContract.updateOrInsert(db, mGroupChat.getId(), 2,
                    -1, 0, 0, mGroupChat.getGroupId());
        } else if(mGroupChat.getMessageContentType() == 4){
            MediaDownloadContract.updateOrInsert(db, mGroupChat.getId(), 4,
                    -1, 0, 0, mGroupChat.getGroupId());
        }

        //send out events to update the UI
        EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, -1));
        Log.v(TAG, "onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.v(TAG, "shouldReRunOnThrowable");
        // The messages "BAD REQUEST" and "TOKEN EXPIRED" must match the strings thrown in
        // refreshMediaRemoteUrl. A throwable with a null message matches neither of them.
        if(runCount > maxRunCount){
            // Cancelling also runs onCancel, which writes the -1 rows.
            return RetryConstraint.CANCEL;
        }else if("BAD REQUEST".equals(throwable.getMessage())){
            return RetryConstraint.CANCEL;
        }else if("TOKEN EXPIRED".equals(throwable.getMessage())){
            // RETRY reruns the job immediately; this follows a failed token refresh.
            return RetryConstraint.RETRY;
        }
        // Other failures wait for a delay that grows with runCount from a 100 ms base.
        return RetryConstraint.createExponentialBackoff(runCount,100);
    }

    /*
        function that will call getmediaurl endpoint and update the media path
        if necessary
     */
    private void refreshMediaRemoteUrl(GroupChat mGroupChat) throws Exception {
        //build OkHttpclient
        OkHttpClient httpclient = new OkHttpClient().newBuilder()
                .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();

        String protocol = mContext.getString(R.string.API_SERVER_PROTOCOL) ;
        String host = mContext.getString(R.string.API_SERVER_HOST);
        String port = mContext.getString(R.string.API_HOST_PORT);
        String version = mContext.getString(R.string.API_VERSION);
        String mMediaViewURL;

        // Every message uses the media endpoint; the document endpoint is used only by
        // DownloadSingleDocument.
        mMediaViewURL = mContext.getString(R.string.CHAT_MEDIA_VIEW_TOKEN_URL);

        // The resource string follows the port with no separator, so it carries its own leading
        // slash.
        String mainURL = String.format("%s://%s:%s%s",protocol, host, port, mMediaViewURL);
        // The message text is the media URL sent to the server, not a file detail field.
        String remoteURI = URLEncoder.encode(mGroupChat.getTextMessage(), "UTF-8");
        // The media URL is URL encoded before it is put into the query string.
        String params = String.format("p_id=%s&g_id=%s&m_url=%s&tokn=%s&ah=%s",
                mProfileId, mGroupChat.getGroupId(), remoteURI,TokenSecurityUtility.getAccessToken(getApplicationContext()), SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext())));
        Call call;
        Response response;
        call = httpclient.newCall(
                new Request.Builder().url(String.format("%s?%s", mainURL, params)).
                        build());
        // Registered under the message id until an exit path removes it; the token refresh branch
        // registers a fresh call through the nested call.
        DownloadCallHolder.getInstance().addToDownloadMap(mGroupChat.getId(), call);
        response = call.execute();

        // Only a 2xx answer reaches the JSON parsing; a body without data.signed_url throws
        // JSONException and goes to backoff.
        if (response.isSuccessful()){
            String responseString = response.body().string();
            long totalBytes = response.body().contentLength();
            response.body().close();

            JSONObject tokenResponse;
            tokenResponse = new JSONObject(responseString);
            tokenResponse = tokenResponse.getJSONObject("data");
            String remoteUrl = tokenResponse.getString("signed_url");

            // Only the first element of the returned path array is used.
            String localPath = Belravan.computePathForCompressedImageFileForDownload(mGroupChat)[0];
            if (mGroupChat.getMessageContentType() == 2) {
                MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance()
                                .getMyWritableDataBase(), mGroupChat.getId(), 2,
                        2, 0, totalBytes, mGroupChat.getGroupId());
            } else if (mGroupChat.getMessageContentType() == 4) {
                MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(), 4, 2, 0, totalBytes, mGroupChat.getGroupId());
            }
            // Removed before downloadSingleFileAndProceed registers the download call under the
            // same id.
            DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());

            //send out events to update the UI
            EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, 2));
            downloadSingleFileAndProceed(mGroupChat, remoteUrl, localPath);


        }else{
            response.body().close();
            // 400 throws "BAD REQUEST", which cancels the job in shouldReRunOnThrowable.
            if(response.code() == HTTPStatusCodes.BAD_REQUEST){
                DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
                Log.e(TAG, "BAD REQUEST");
                throw new Exception("BAD REQUEST");
            }else if(response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED){
                //token expired
                boolean isTokenFetched = GenericGetTokenUtility.getAccessTokenForJob(mContext);
                // A failed token fetch throws "TOKEN EXPIRED", which reruns the job immediately; a
                // successful one repeats this method with the new token in the query string.
                if(!isTokenFetched){
                    DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
                    throw new Exception("TOKEN EXPIRED");
                }else{
                    //token fetched call this method again
                    refreshMediaRemoteUrl(mGroupChat);
                }
            }else{
                // Any other HTTP status throws a generic message, which leads to exponential
                // backoff.
                DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
                Log.e(TAG, "The request to server for getcmedia from the media server, failed!");
                throw new Exception("The request to server for getcmedia from the media server, failed!");
            }
        }


    }

    /**
     * Streams the file at the signed URL into pathLocal, reports progress, then records the path
     * on both the message row and the in-memory message.
     */
    private void downloadSingleFileAndProceed(GroupChat mGroupChat, String remoteUrl, String pathLocal) throws Exception{
        Request request = new Request.Builder().url(remoteUrl).build();


        // The read and write timeouts come from the download job settings.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect_download_job), TimeUnit.SECONDS)
                .readTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read_download_job), TimeUnit.SECONDS)
                .writeTimeout(mContext.getResources().getInteger(R.integer.http_timeout_write_download_job), TimeUnit.SECONDS).build();

        Call toDownload = httpClient.newCall(request);
        // Replaces the token call as the call registered for this message id.
        DownloadCallHolder.getInstance().addToDownloadMap(mGroupChat.getId(), toDownload);

        Response response = toDownload.execute();
        // The content type is what the progress rows are stored under.
        int contentType = mGroupChat.getMessageContentType();
        if (response.isSuccessful()) {
            // Status 3 is posted before writing begins.
            EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, 3));

            File file = new File(pathLocal);
            // A leftover file from an earlier run is replaced, so each attempt starts empty.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
            long totalBytes = response.body().contentLength();
            long readBytes = 0;

            BufferedSource bufferedSource = response.body().source();
            try {
            long bytesRead = 0;
            Log.v(TAG, "Bytesread : " + readBytes + ", Total : " + totalBytes);
            // Each read takes up to DOWNLOAD_CHUNK_SIZE bytes into the sink buffer; -1 marks the
            // end of the body.
            while ((bytesRead = bufferedSource.read(bufferedSink.buffer(), DOWNLOAD_CHUNK_SIZE)) != -1) {
                // Writes full segments to disk at once, so the whole file is never held in memory.
                bufferedSink.emitCompleteSegments();
                readBytes += bytesRead;
                // A content length of -1 (unknown) or 0 reports a progress of 0.
                // Example: 4096 of 8192 bytes gives 50.
                int progressState = totalBytes > 0 ? (int) ((readBytes * 100) / totalBytes) : 0;
                // Progress is capped at 100 if more bytes arrive than the declared length.
                progressState = progressState > 100 ? 100 : progressState;
                EventBus.getDefault().post(new MediaDownloadProgressEvent(mGroupChat, progressState));
                MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(), contentType,
                        3, progressState, response.body().contentLength(), mGroupChat.getGroupId());
                Log.v(TAG, "Bytesread : " + readBytes + ", Total : " + totalBytes);
            }
            bufferedSink.writeAll(response.body().source());
            } finally {


//            release the file and the response, whether or not the download finished
            bufferedSink.close();
            bufferedSource.close();
            response.body().close();
            }
            // Reached only when streaming completed; an exception in the loop leaves the call
            // registered as it propagates.
            DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());

            // Exactly one message row must change; anything else throws and the job retries with
            // backoff, downloading the file again.
            if (updateMessageLocalUrl(mGroupChat.getId(), pathLocal) == 1) {
                mGroupChat.setLocalMediaPath(pathLocal);
                // The in-memory message gets status 4 before the event below, so subscribers see
                // the finished state.
                mGroupChat.setDownloadStatus(4);
                // The final row has status 4 and progress 100.
                MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(),
                        mGroupChat.getId(), mGroupChat.getMessageContentType(), 4, 100, response.body().contentLength(), mGroupChat.getGroupId());
                EventBus.getDefault().post(new GroupMessageMediaUpdated(mGroupChat));
                Belravan.getInstance().refreshGallery(file);
            }else {
                Log.e(TAG, "Was able to download the picture, but was not able to update its path in db");
                throw new Exception("Was able to download the picture, but was not able to update its path in db");
            }


        } else {
            DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
            // Reading the body for the log consumes it before the exception sends the job to
            // backoff.
            Log.e(TAG, "exception : Response from media server was failure. body: " + response.body().string());
            throw new Exception("exception : Response from media server was failure");
        }
    }


    @Override
    public int getRetryLimit() {
        // Maximum number of runs; the job queue passes it to shouldReRunOnThrowable as
        // maxRunCount.
        return 3;
    }
}
