/*
 * Downloads the document or MP4 file attached to one group chat message as a persisted background
 * job, recording each stage as a row in the media download table and posting EventBus events for
 * the UI. onAdded writes the first status, then onRun calls refreshMediaRemoteUrl, which asks the
 * API server for a signed URL and hands it to downloadSingleFileAndProceed to stream the file to
 * local storage. Any exception thrown along that path reaches shouldReRunOnThrowable, which picks
 * between cancelling, retrying at once and backing off. The status values written follow the order
 * 1, 2, 3, 4, with -1 written by onCancel.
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
import com.belravan.unnayan.model.GroupChatFileDetail;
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

public class DownloadSingleDocument extends Job {
    /**
     * Also serves as the prefix of each job tag built by getJobId.
     */
    public static final String TAG = DownloadSingleDocument.class.getSimpleName();
    /**
     * Largest number of bytes asked for per read; every read that returns data also posts a
     * progress event and writes a database row, so a smaller value means more writes.
     */
    public static final int DOWNLOAD_CHUNK_SIZE = 2048;
    private static final int PRIORITY = JobPriority.MID;

    /**
     * The message being downloaded; after a successful download its file detail also holds the
     * local path.
     */
    private GroupChat mGroupChat;
    private final String mProfileId;
    private static Context mContext;

    static {
        // The context is captured once when the class loads, so Belravan.getInstance() must
        // already be available before the first job is built or restored from the persisted queue.
        mContext = Belravan.getInstance().getApplicationContext();
    }

    /*
        create a job to download a document
     */
    public DownloadSingleDocument(GroupChat groupChat, String profileId) {
        // requireNetwork holds the job until a connection exists, persist keeps it queued across
        // restarts, groupBy runs jobs of the same group one at a time, and the tag lets this job
        // be found by message id.
        super(new Params(PRIORITY).requireNetwork().persist().
                groupBy(groupChat.getGroupId()).addTags(getJobId(groupChat)));
        mGroupChat = groupChat;
        mProfileId = profileId;
    }

    /**
     * Example: a message with id m1 gets the tag "DownloadSingleDocumentm1" (the simple class name
     * followed by the id), which is distinct from the tag DownloadSingleFileJob builds for the
     * same message.
     */
    public static String getJobId(GroupChat groupChat) {
        return TAG + groupChat.getId();
    }

    @Override
    public void onAdded() {
        //even before we started the job, we fetch the message and add an entry for downloads for the same
        if(mGroupChat.getGroupChatFileDetail().isDoc()){
            // Documents and MP4 files get a row with status 1, progress 0 and the file size from
            // the file detail; other file types get no row here, although the event below is still
            // posted.
            MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(),
                    mGroupChat.getId(), mGroupChat.getGroupChatFileDetail().getFileType(), 1, 0,
                    mGroupChat.getGroupChatFileDetail().getFileSize(), mGroupChat.getGroupId());
        }else if(mGroupChat.getGroupChatFileDetail().getFileType() == GroupChatFileDetail.CONTENT_TYPE_MP4){
            MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(),
                    GroupChatFileDetail.CONTENT_TYPE_MP4, 1, 0, mGroupChat.getGroupChatFileDetail().getFileSize(), mGroupChat.getGroupId());
        }

        //send out events to update the UI
        EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, 1));
        Log.v(TAG, "Added");

    }

    @Override
    public void onRun() throws Throwable {
        Log.v(TAG, getTags().toString());

        // All work runs inside this call, so any exception it throws goes to
        // shouldReRunOnThrowable.
        refreshMediaRemoteUrl(mGroupChat);

    }

    @Override
    protected void onCancel() {
        //update db so that the UI knows that no file downloads are happening
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        // Clearing the local URI and writing status -1 runs for every file type, unlike onAdded,
        // which writes a row only for documents and MP4 files.
        GroupMessageContract.updateMessageLocalUri(db, mGroupChat.getId(),null);
        MediaDownloadContract.updateOrInsert(db, mGroupChat.getId(), mGroupChat.getGroupChatFileDetail().getFileType(),
                        -1, 0, mGroupChat.getGroupChatFileDetail().getFileSize(), mGroupChat.getGroupId());

        //send out events to update the UI
        EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, -1));
        Log.v(TAG, "onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.v(TAG, "shouldReRunOnThrowable");
        // The checks compare constants against throwable.getMessage(), which may be null for
        // some throwables.
        if(runCount > maxRunCount){
            // Cancelling here also triggers onCancel, which resets the database row.
            return RetryConstraint.CANCEL;
        }else if("BAD REQUEST".equals(throwable.getMessage())){
            return RetryConstraint.CANCEL;
        }else if("TOKEN EXPIRED".equals(throwable.getMessage())){
            // RETRY runs the job again with no delay; this is the case where fetching a new access
            // token failed.
            return RetryConstraint.RETRY;
        }
        // Any other failure, including a JSON error or a failed download, is retried with an
        // exponential delay built from runCount and a 100 ms base.
        return RetryConstraint.createExponentialBackoff(runCount,100);
    }

    /*
        function that will call getmediaurl endpoint and update the media path
        if necessary
     */
    private void refreshMediaRemoteUrl(GroupChat mGroupChat) throws Exception {
        // The message content type only chooses between the media endpoint and the document
        // endpoint.
        int mediaType = mGroupChat.getMessageContentType();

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
        if(mediaType == 2 || mediaType == 4){
            mMediaViewURL = mContext.getString(R.string.CHAT_MEDIA_VIEW_TOKEN_URL);
        }else{
            //for doc
            mMediaViewURL = mContext.getString(R.string.CHAT_DOCUMENT_VIEW_TOKEN_URL);
        }
        String mainURL = String.format("%s://%s:%s%s",protocol, host, port, mMediaViewURL);
        String remoteURI = mGroupChat.getGroupChatFileDetail().getURL();
        // The other parameters go into the query string unencoded; m_url is URL-encoded so that
        // & or = in it does not split into extra parameters.
        String params = String.format("p_id=%s&g_id=%s&m_url=%s&tokn=%s&ah=%s",
                mProfileId, mGroupChat.getGroupId(), URLEncoder.encode(remoteURI, "UTF-8"), TokenSecurityUtility.getAccessToken(getApplicationContext()), SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext())));
        Call call;
        Response response;
        call = httpclient.newCall(
                new Request.Builder().url(String.format("%s?%s", mainURL, params)).
                        build());
        // The call is registered under the message id while it runs; every exit below removes it,
        // except the token refresh branch, where the nested call registers a new one.
        DownloadCallHolder.getInstance().addToDownloadMap(mGroupChat.getId(), call);
        // execute blocks the job thread until the server answers or a timeout set above expires.
        response = call.execute();

        if (response.isSuccessful()){
            // The body is read whole and then closed; it must be JSON holding data.signed_url, or
            // a JSONException goes to the backoff path.
            String responseString = response.body().string();
            response.body().close();

            JSONObject tokenResponse;
            tokenResponse = new JSONObject(responseString);
            tokenResponse = tokenResponse.getJSONObject("data");
            String remoteUrl = tokenResponse.getString("signed_url");

            // Only the first element of the computed path array is used; MP4 files swap the
            // document path for the video path.
            String localPath = Belravan.computePathForDocumentFileForDownload(mGroupChat)[0];
            if(mGroupChat.getGroupChatFileDetail().getFileType() == GroupChatFileDetail.CONTENT_TYPE_MP4)
                localPath = Belravan.computePathForVideoFileForDownload(mGroupChat)[0];

            //update this db to be downloading
            MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(),
                    mGroupChat.getId(), mGroupChat.getGroupChatFileDetail().getFileType(), 2,
                    0, mGroupChat.getGroupChatFileDetail().getFileSize(), mGroupChat.getGroupId());
            // The token call is removed before downloadSingleFileAndProceed registers the download
            // call under the same id.
            DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());

            //send out events to update the UI
            EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, 2));
            downloadSingleFileAndProceed(mGroupChat, remoteUrl, localPath);


        }else{
            response.body().close();
            // A 400 throws "BAD REQUEST", which shouldReRunOnThrowable turns into a cancel.
            if(response.code() == HTTPStatusCodes.BAD_REQUEST){
                DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
                Log.e(TAG, "BAD REQUEST");
                throw new Exception("BAD REQUEST");
            }else if(response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED){
                //token expired
                boolean isTokenFetched = GenericGetTokenUtility.getAccessTokenForJob(mContext);
                // A failed token fetch throws "TOKEN EXPIRED", which makes the queue run the job
                // again with no delay; on success the nested call rebuilds the query string with
                // the new token.
                if(!isTokenFetched){
                    DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
                    throw new Exception("TOKEN EXPIRED");
                }else{
                    //token fetched call this method again
                    refreshMediaRemoteUrl(mGroupChat);
                }
            }else{
                // Any other status throws a generic message and so falls into exponential backoff.
                DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
                Log.e(TAG, "The request to server for getcmedia from the media server, failed!");
                throw new Exception("The request to server for getcmedia from the media server, failed!");
            }
        }
    }

    /**
     * Streams the body at the signed URL into pathLocal, reporting progress as it goes, then
     * stores the local path and the updated file JSON in the message row.
     */
    private void downloadSingleFileAndProceed(GroupChat mGroupChat, String remoteUrl, String pathLocal) throws Exception{
        Request request = new Request.Builder().url(remoteUrl).build();


        // This client takes its read and write timeouts from the download job settings instead of
        // the ones used for the token request.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .connectTimeout(mContext.getResources().getInteger(R.integer.http_timeout_connect_download_job), TimeUnit.SECONDS)
                .readTimeout(mContext.getResources().getInteger(R.integer.http_timeout_read_download_job), TimeUnit.SECONDS)
                .writeTimeout(mContext.getResources().getInteger(R.integer.http_timeout_write_download_job), TimeUnit.SECONDS).build();

        Call toDownload = httpClient.newCall(request);
        // Registered under the message id, so the holder now maps it to the download call in place
        // of the token call.
        DownloadCallHolder.getInstance().addToDownloadMap(mGroupChat.getId(), toDownload);

        Response response = toDownload.execute();
        if (response.isSuccessful()) {
            // Status 3 is posted before any bytes are written.
            EventBus.getDefault().post(new MediaStatusUpdateEvent(mGroupChat, 3));

            File file = new File(pathLocal);
            // A file left by an earlier run is replaced, so each attempt writes into an empty
            // file.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
            // contentLength() is -1 when the server sends no length and may be 0; progress is then
            // reported as 0 until the download completes.
            long totalBytes = response.body().contentLength();
            long readBytes = 0;

            BufferedSource bufferedSource = response.body().source();
            long bytesRead = 0;
            try {
                Log.v(TAG, "Bytesread : " + readBytes + ", Total : " + totalBytes);
                // Each read moves up to DOWNLOAD_CHUNK_SIZE bytes into the sink's buffer and
                // returns -1 at the end of the body.
                while ((bytesRead = bufferedSource.read(bufferedSink.buffer(), DOWNLOAD_CHUNK_SIZE)) != -1) {
                    // Completed buffer segments are written to the file right away, so memory use
                    // stays bounded for large files.
                    bufferedSink.emitCompleteSegments();
                    readBytes += bytesRead;
                    // The product is computed as a long before dividing, so it does not overflow;
                    // for example, 1024 of 4096 bytes gives 102400 / 4096 = 25.
                    int progressState = totalBytes > 0 ? (int) ((readBytes * 100) / totalBytes) : 0;
                    // Caps the value at 100 in case more bytes arrive than the declared length.
                    progressState = progressState > 100 ? 100 : progressState;
                    Log.d(TAG, "progressState = downloadSingleFileAndProceed: " + progressState);
                    EventBus.getDefault().post(new MediaDownloadProgressEvent(mGroupChat, progressState));
                    // Unlike the rows written in onAdded and onCancel, the status 3 and status 4
                    // rows use getMessageContentType() as their type.
                    MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(),
                            mGroupChat.getMessageContentType(),
                            3, progressState, response.body().contentLength(), mGroupChat.getGroupId());
                    Log.v(TAG, "Bytesread : " + readBytes + ", Total : " + totalBytes);
                }
                bufferedSink.writeAll(response.body().source());
            } finally {
//                statements to perform once the download ends, whether or not it succeeded
                bufferedSink.close();
                bufferedSource.close();
                response.body().close();
            }
            // Runs only when the stream finished without throwing; a failure inside the loop
            // leaves the call registered when the exception propagates.
            DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());

            // The update must change exactly one row; any other count means the message row was
            // not updated and the job fails.
            if (GroupMessageContract.updateMessageLocalUri(MessageDbHelper.getInstance()
                    .getMyWritableDataBase(), mGroupChat.getId(), pathLocal) == 1) {
                // The path is set on the in-memory detail first, so the JSON written below
                // includes it.
                mGroupChat.getGroupChatFileDetail().setURLLocal(pathLocal);

                /*update the body field so that we display the file again*/
                int status = GroupMessageContract.updateMessageFileObjectText(MessageDbHelper.getInstance().getWritableDatabase(), mGroupChat.getId(), mGroupChat.getGroupChatFileDetail().getFileJson());

                // Exactly one row must change; otherwise the exception sends the job into backoff,
                // and the next run downloads the file again.
                if(status != 1){
                    Log.e(TAG, "Critical! I was not able to update the put Mask URL in the body field");
                    throw new Exception("Critical! I was not able to update the put Mask URL in the body field");
                }

                // The final row has status 4 and progress 100; the EventBus event follows only
                // after all database writes succeed.
                MediaDownloadContract.updateOrInsert(MessageDbHelper.getInstance().getMyWritableDataBase(), mGroupChat.getId(),
                        mGroupChat.getMessageContentType(), 4, 100, response.body().contentLength(), mGroupChat.getGroupId());
                EventBus.getDefault().post(new GroupMessageMediaUpdated(mGroupChat));
                Belravan.getInstance().refreshGallery(file);
            }else {
                Log.e(TAG, "Was able to download the download, but was not able to update its path in db");
                throw new Exception("Was able to download the download, but was not able to update its path in db");
            }


        } else {
            DownloadCallHolder.getInstance().removeFromDownloadMap(mGroupChat.getId());
            // Reading the body for the log consumes it; the exception then goes to exponential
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
