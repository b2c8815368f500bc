/*
 * Persisted queue job that links this device's push token with the account id on the API server.
 * onRun throws while either value is missing from SharedPref or while the server rejects the POST.
 * shouldReRunOnThrowable turns each throw into a backed-off retry, up to getRetryLimit runs. A
 * successful response sets the linked flag in SharedPref, and cancellation sets it false. onAdded
 * also triggers a socket connect as soon as the job is queued.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterGCMTokenAndAID extends Job {
    public final static String TAG = RegisterGCMTokenAndAID.class.getSimpleName();
    public static final int PRIORITY = JobPriority.HIGH;


    public RegisterGCMTokenAndAID() {
        // persist() keeps a pending registration across process restarts; requireNetwork holds it
        // until a connection exists.
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {
        SocketHelper.getInstance().connectOrReConnectSocket(false);
    }

    @Override
    public void onRun() throws Throwable {
        Log.v(TAG, "onRun");
        //If Token is not generated then we have nothing to link with Token!
        if (SharedPref.getGcmToken(Belravan.getInstance().getApplicationContext()) == null) {
            // Throwing instead of returning makes the queue retry later, by which time the token
            // may have been stored.
            throw new Exception("No GCM Registered as of yet!");
        }
        //If AID is not generated then we have nothing to link with Token!
        if (SharedPref.getAccountId(Belravan.getInstance().getApplicationContext()) == null) {
            throw new Exception("No AID Registered as of yet!");
        }

        Context mContext = Belravan.getInstance().getApplicationContext();
        String gcmToken = SharedPref.getGcmToken(Belravan.getInstance().getApplicationContext());
        String accountId = SharedPref.getAccountId(Belravan.getInstance().getApplicationContext());
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.e("Build Version", Integer.toString(Build.VERSION.SDK_INT));
        // A dedicated client with 150-second timeouts and the app's network interceptor, built on
        // every run instead of using a shared one.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(150, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(150, TimeUnit.SECONDS)
                .writeTimeout(150, TimeUnit.SECONDS)
                .build();
        String apiSName = mContext.getString(R.string.API_SERVER_PROTOCOL);
        String apiHName = mContext.getString(R.string.API_SERVER_HOST);
        String apiPort = mContext.getString(R.string.API_HOST_PORT);
        mContext.getString(R.string.API_VERSION);
        String apiResource = mContext.getString(R.string.LINK_AID_WITH_TOKEN);

        // The body carries the account id and its SHA-512 hash, the push token, the device type,
        // the two version values from Belravan and the current access token.
        String accountIdHash = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String MainUrl = String.format("%s://%s:%s%s", apiSName, apiHName, apiPort, apiResource);
        RequestBody body = RequestBody.create(JSON, String.format("{\"aid\":\"%s\",\"dtkn\":\"%s\",\"dtyp\":\"%s\",\"vrsn\":\"%s\",\"clv\":\"%s\",\"tokn\":\"%s\",\"ah\":\"%s\"}", accountId, gcmToken, Belravan.TOKEN_DEVICE_TYPE.ANDROID, Belravan.getVersionName(), Belravan.getAndroidVersion(), accessToken, accountIdHash));
        Request request = new Request.Builder()
                .url(MainUrl)
                .post(body)
                .build();

        // execute() blocks the queue's worker thread, so the job's success or failure follows this
        // response directly.
        Response response = client.newCall(request).execute();
        // Only the status code is used, so the body is closed unread.
        response.body().close();
        if (response.isSuccessful()) {
            SharedPref.setGcmTokenAndAidLinked(Belravan.getInstance().getApplicationContext(), true);
        } else {
            Log.d("HTTP Status Code", Integer.toString(response.code()) + " ");
            Log.d("HTTP Response", response.toString() + " ");
            // Any non-2xx answer, including an expired token, goes through the same backoff retry.
            throw new Exception("Not able to link AID & Token as of yet!");
        }
    }

    @Override
    protected void onCancel() {
        Log.v(TAG, "onCancel");
        // The queue also calls onCancel once the retry limit is exceeded, so the flag is false
        // whenever the link never succeeded.
        SharedPref.setGcmTokenAndAidLinked(Belravan.getInstance().getApplicationContext(), false);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.v(TAG, "shouldReRunOnThrowable");
        if (runCount > maxRunCount) {
            return RetryConstraint.CANCEL;
        }
        // The delay grows exponentially with runCount from a 1,000 ms base.
        return RetryConstraint.createExponentialBackoff(runCount, 1000L);
    }

    @Override
    protected int getRetryLimit() {
        // Up to 100 runs, so with exponential growth the later waits between attempts become long.
        return 100;
    }
}
