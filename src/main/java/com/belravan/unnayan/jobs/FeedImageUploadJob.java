/*
 * Decodes one picked image at reduced size, writes it as JPEG into a temp file named from
 * tempFileId, then hands that path to getPicUploadTokenAndProceedFurther. That method asks the API
 * for a signed url and a mask url over an asynchronous OkHttp call. Its callback passes both urls
 * to uploadPicToServerAndProceed, which PUTs the temp file and posts the success event. On an
 * expired-token status, either request fetches a new token and calls itself again with the same
 * arguments. onRun returns once the first request is enqueued, so the network outcome reaches
 * listeners only through EventBus events, never through the queue's retry handling.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.PictureUtils;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.helper.OkHttpManager;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queued upload of one feed image: downsamples and JPEG-compresses it into its own temp file,
 * asks the API for a signed upload url, then PUTs the file there. Every outcome is reported as an
 * UploadEvent tagged with callingType.
 */
public class FeedImageUploadJob extends Job {

    public static final String TAG = FeedImageUploadJob.class.getSimpleName();
    /**
     * Bundle keys under which a successful UploadEvent carries the temp file path and the mask url
     * returned by the API.
     */
    public static final String KEY_LOCAL_URL = "localUrl";
    public static final String KEY_MASK_URL = "maskUrl";
    private static final int PRIORITY = JobPriority.HIGH;
    /**
     * Application context captured when the job object is built; used for resources, the
     * connectivity check and locating the temp file.
     */
    private Context mContext = Belravan.getInstance().getApplicationContext();
    private String profileId;
    private String groupId;
    private String filePath;
    /**
     * Copied into each UploadEvent this job posts and read nowhere else.
     */
    private int callingType;
    // Names this upload's temp file. The queue starts the next upload while this one's requests
    // still run, so each upload writes its own file, even in the same group.
    private String tempFileId;

    public FeedImageUploadJob(int callingType, String profileId, String groupId, String filePath) {
        // All feed uploads share the "feedUpload" group, so the queue runs their onRun one at a
        // time.
        super(new Params(PRIORITY).requireNetwork().groupBy("feedUpload").addTags("feedUpload"));
        // nanoTime keeps two uploads for the same group distinct even when created back to back,
        // e.g. "g1_1000500" and "g1_1000900".
        this.tempFileId = groupId + "_" + System.nanoTime();
        this.callingType = callingType;
        this.profileId = profileId;
        this.groupId = groupId;
        this.filePath = filePath;
    }

    // Compresses the selected image into a temp file, then requests an upload url for it
    @Override
    public void onRun() throws Throwable {
        // The helper has already posted the failure, so the job ends without throwing and the
        // queue does not retry it.
        if (checkInternetNotAvailable()) {
            return;
        }
        if (filePath == null) {
            EventBus.getDefault().post(new UploadEvent(callingType, false, "No file is selected"));
            return;
        }
        File localFile = new File(filePath);
        // File.length() is also 0 for a path that does not exist, so a missing file is reported
        // here as empty.
        if (localFile.length() == 0) {
            EventBus.getDefault().post(new UploadEvent(callingType, false, mContext.getString(R.string.empty_file_message)));
            return;
        }
        // The extension check ignores case and matches only a ".gif" suffix.
        if (filePath.toLowerCase(Locale.ROOT).endsWith(".gif")) {
            EventBus.getDefault().post(new UploadEvent(callingType, false, mContext.getString(R.string.gif_format_error)));
            return;
        }
        // The first decode, with inJustDecodeBounds, reads only the dimensions.
        // calculateInSampleSize then picks a reduction factor from them and the 1200x1200 target,
        // and the second decode loads the smaller bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = PictureUtils.calculateInSampleSize(options, 1200, 1200);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // decodeFile returns null when the file cannot be decoded as an image.
        if (bitmap == null) {
            EventBus.getDefault().post(new UploadEvent(callingType, false, mContext.getString(R.string.failed_group_image_processing)));
            return;
        }
        File tempFile;
        try {
            // The same tempFileId lets deleteIfExists find this file again later from the failure
            // paths.
            tempFile = Belravan.getTemporaryQuestionPicFile(mContext, tempFileId);
            // Deleting first leaves an empty file even when an earlier run of this upload left one
            // behind.
            tempFile.delete();
            tempFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            // JPEG is written whatever the source format was, at a quality taken from a resource
            // integer.
            bitmap.compress(Bitmap.CompressFormat.JPEG, mContext.getResources().getInteger(R.integer.jpeg_quality), outputStream);
            outputStream.close();
            if (bitmap.getRowBytes() == 0) {
                EventBus.getDefault().post(new UploadEvent(callingType, false, mContext.getString(R.string.compressed_size_error)));
                return;
            }
        } catch (IOException ioException) {
            // Covers failures creating or writing the temp file; postGenericFailed also removes
            // any partly written file.
            postGenericFailed();
            return;
        }
        // Only the compressed temp copy is uploaded; the original at filePath is not modified.
        getPicUploadTokenAndProceedFurther(tempFile.getAbsolutePath());
    }

    /**
     * Returns true after posting a "No connection" failure, so callers only need to return.
     */
    private boolean checkInternetNotAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = Belravan.isNetworkAvailable(cm);
        if (!isOnline) {
            EventBus.getDefault().post(new UploadEvent(callingType, false, "No connection"));
            return true;
        }
        return false;
    }

    @Override
    protected void onCancel() {
        // Cancellation reaches listeners as an ordinary failure, and the temp file is deleted.
        postGenericFailed();
    }


    @Override
    public int getRetryLimit() {
        // Retries apply only when onRun throws; the failure paths above return instead of
        // throwing.
        return 3;
    }

    @Override
    public void onAdded() {
    }

    /**
     * Checked again because the token-refresh callback re-enters this method later, outside onRun.
     */
    private void getPicUploadTokenAndProceedFurther(final String tempPath) {
        if (checkInternetNotAvailable()) {
            return;
        }
        OkHttpClient client = OkHttpManager.getInstance().getClient();
        String protocol = mContext.getString(R.string.API_SERVER_PROTOCOL);
        String host = mContext.getString(R.string.API_SERVER_HOST);
        String hostPort = mContext.getString(R.string.API_HOST_PORT);
        String feedMediaUpload = mContext.getString(R.string.FEEDMEDIA_UPLOAD);
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        // The file type is the text after the last dot of the last path segment, e.g.
        // "/cache/g1_42.jpg" gives "jpg". A name with no dot yields the whole name.
        String[] mediaArray = tempPath.split("/");
        String[] mediaPath = mediaArray[mediaArray.length - 1].split("\\.");
        String mediaFileType = mediaPath[mediaPath.length - 1];
        String feedUrl = String.format("%s://%s:%s%s?p_id=%s&g_id=%s&tokn=%s&mode=image&file_type=%s", protocol, host, hostPort, feedMediaUpload, profileId, groupId, accessToken, mediaFileType);
        Request request = new Request.Builder().url(feedUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                CustomLog.getInstance().e(TAG, "exception", e);
                EventBus.getDefault().post(new UploadEvent(callingType, false, mContext.getString(R.string.failed_group_image_processing)));

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // The body is read fully before the status check so the same string can be
                    // parsed as JSON.
                    String resBody = response.body().string();
                    response.body().close();
                    if (response.isSuccessful()) {
                        JSONObject respObj = new JSONObject(resBody);
                        // getString throws JSONException if data, signed_url or mask_url is
                        // absent, which ends in the generic failure below.
                        String signed_url = respObj.getJSONObject("data").getString("signed_url");
                        String mask_url = respObj.getJSONObject("data").getString("mask_url");
                        // The media type for the PUT comes from the final dot segment of the whole
                        // temp path.
                        String[] localFilePath = tempPath.split("\\.");
                        String local_file_type = localFilePath[localFilePath.length - 1];
                        CustomLog.getInstance().d(TAG, "onResponse: Mask Url:  " + mask_url);
                        FeedImageUploadJob.this.uploadPicToServerAndProceed(signed_url, tempPath, mask_url, Belravan.getMediaType(local_file_type));

                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // Once a new token arrives, the request is rebuilt from scratch and reads
                        // the fresh access token. Each expired-token reply starts another refresh
                        // and retry.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                getPicUploadTokenAndProceedFurther(tempPath);
                            }
                        }, mContext);
                    } else {
                        //status code not 200 and not 498
                        CustomLog.getInstance().d(TAG, "onResponse: Failed no mask url");
                        postGenericFailed();
                    }
                } catch (IOException e) {
                    CustomLog.getInstance().e(TAG, "exception", e);
                    postGenericFailed();
                } catch (JSONException e) {
                    CustomLog.getInstance().e(TAG, "exception", e);
                    postGenericFailed();
                }
            }
        });
    }

    private void uploadPicToServerAndProceed(final String upload_url, final String local_file_url, final String mask_url, final MediaType type) {
        OkHttpClient client = OkHttpManager.getInstance().getClient();
        // The body streams the temp file at local_file_url, so that file must still exist when
        // OkHttp sends the request.
        RequestBody requestBody = RequestBody.create(type, new File(local_file_url));
        client.newCall(new Request.Builder().url(upload_url).put(requestBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "Failed to upload the media on media server", e);
                postGenericFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String resBody;
                try {
                    // A failed body read reports and stops before the status is examined.
                    resBody = response.body().string();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read the media server response", e);
                    postGenericFailed();
                    return;
                }
                response.body().close();
                if (response.isSuccessful()) {
                    // The mask url is both the event message and, together with the local temp
                    // path, stored in the extras under the two KEY_ constants.
                    UploadEvent event = new UploadEvent(callingType, true, mask_url);
                    Bundle b = new Bundle();
                    b.putString(KEY_LOCAL_URL, local_file_url);
                    b.putString(KEY_MASK_URL, mask_url);
                    event.setExtras(b);
                    EventBus.getDefault().post(event);
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // Repeats the PUT to the same signed url after the token refresh.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            uploadPicToServerAndProceed(upload_url, local_file_url, mask_url, type);
                        }
                    }, mContext);
                } else {
                    //status code not 200 and not 498
                    Log.e("mediaUpload", "Failed to upload the media on media server" + resBody);
                    postGenericFailed();
                }
            }

        });
    }


    /**
     * Removes this upload's temp file before reporting, so a failed upload leaves no stale file
     * behind.
     */
    private void postGenericFailed() {
        deleteIfExists();
        EventBus.getDefault().post(new UploadEvent(callingType, false, mContext.getString(R.string.failed_group_image_processing)));
    }

    /**
     * Looks the file up again through tempFileId. Returns true when no file exists, otherwise the
     * result of delete.
     */
    private boolean deleteIfExists() {
        File f = Belravan.getTemporaryQuestionPicFile(mContext, tempFileId);
        if (f.exists()) {
            return f.delete();
        }
        return true;
    }
}
