/*
 * Persisted job, run once per install, that asks the API for the account's groups, writes an
 * enabled plugin flag for each group in SharedPref, then records that the upgrade is done so later
 * runs return at once. A missing account id, a non-2xx or expired-token status, an I/O error or
 * bad JSON all end in a throw. The queue then retries with exponential backoff from a one-minute
 * base, for at most the two runs allowed by getRetryLimit.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.model.HTTPStatusCodes;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradePluginCallJob extends Job {
    public final static String TAG = UpgradePluginCallJob.class.getSimpleName();
    public static final int PRIORITY = JobPriority.HIGH;


    public UpgradePluginCallJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onRun() throws Throwable {
        // Checked first, so a job queued after a finished upgrade makes no request at all.
        if (SharedPref.getIsPluginUpgradeDone(Belravan.getInstance().getApplicationContext())) {
            //Should already be upgraded
            return;
        }
        Log.v(TAG, "onRun");
        //If AID is not generated then do not!
        if (SharedPref.getAccountId(Belravan.getInstance().getApplicationContext()) == null) {
            // Thrown so the queue retries, by which time the account id may exist.
            throw new Exception("No AID Registered as of yet!");
        }

        Context mContext = Belravan.getInstance().getApplicationContext();
        String accountId = SharedPref.getAccountId(Belravan.getInstance().getApplicationContext());
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.e("Build Version", Integer.toString(Build.VERSION.SDK_INT));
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
        String apiResource = mContext.getString(R.string.UPGRADE_PLUGINS);

        SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String MainUrl = String.format("%s://%s:%s%s", apiSName, apiHName, apiPort, apiResource);
        // The request body carries only the account id and the current access token.
        RequestBody body = RequestBody.create(JSON, String.format("{\"a_id\":\"%s\",\"tokn\":\"%s\"}", accountId, accessToken));
        Request request = new Request.Builder()
                .url(MainUrl)
                .post(body)
                .build();

        // execute() is synchronous, so the status decides the job's outcome within this run.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()){
            //Now parse the AccountGroups data
            try {
                String responseBodyString = response.body().string();
                response.body().close();
                JSONObject responseJsonObject = new JSONObject(responseBodyString).getJSONObject("data");
                // Expected shape: data.groups, an array of objects that each carry an _id.
                JSONArray groupJSONData = responseJsonObject.getJSONArray("groups");
                // Persist the plugin of every returned group as enabled
                for (int i = 0; i < groupJSONData.length(); i++){
                    JSONObject groupInfo = (JSONObject)groupJSONData.get(i);
                    // optString does not throw when _id is absent; the flag is then written under
                    // the default id.
                    String groupId =  groupInfo.optString("_id","");
                    SharedPref.setIsGroupPluginEnabled(mContext,groupId,true);
                }
                //If all succeed then plugin flag is set to true
                SharedPref.setIsPluginUpgradeDone(mContext, true);
            }catch (JSONException je){
                // Groups flagged before the parse error stay flagged. The done flag stays unset,
                // so the retry rewrites them all.
                throw new Exception("problem parsing json");
            }
        }
        else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
            response.body().close();
            // The token is not refreshed here; the next run reads the access token again from
            // TokenSecurityUtility.
            throw new Exception("access token expired!!");
        } else {
            Log.d("HTTP Status Code", Integer.toString(response.code()) + " ");
            Log.d("HTTP Response", response.toString() + " ");
            response.body().close();
            throw new Exception("Not able to upgrade group plugins as of yet!");
        }
    }

    @Override
    protected void onCancel() {
        Log.v(TAG, "onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.v(TAG, "shouldReRunOnThrowable");
        if (runCount > maxRunCount) {
            return RetryConstraint.CANCEL;
        }
        // The base delay is 60,000 ms, growing exponentially with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000*60);
    }

    @Override
    protected int getRetryLimit() {
        // Two runs in all before the queue cancels. onCancel only logs, so the done flag stays
        // false and a newly queued instance makes the request again.
        return 2;
    }
    @Override
    public void onAdded() {

    }
}
