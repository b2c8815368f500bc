/*
 * Refreshes the access token by POSTing a JSON body to an endpoint assembled from string
 * resources. The body holds the account id, a device id derived from it, the fixed client code
 * "A", the stored refresh token, the current access token and the secret. The three methods differ
 * in delivery: getAccessToken and getAccessTokenForService enqueue the call and notify an
 * OnSuccessfulMethodListener, while getAccessTokenForJob blocks and returns a result. On a 2xx
 * reply each method stores data.at through TokenSecurityUtility before signalling success. On
 * status 400, 600 or 498 whose JSON code is not USER_IS_BANNED_IN_THE_GROUP, each sets the
 * token-expired trigger to OLD_PROFILE and opens RefreshTokenExpiredPopupActivity.
 */
package com.belravan.unnayan.tokenSecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.RefreshTokenExpiredPopupActivity;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericGetTokenUtility {

    public static final String TAG = "GenericUtilityToken";

    /**
     * The class lock is held only while the request is built and enqueued; the response is handled
     * later on an OkHttp thread, outside the lock. The listener runs only after a new token is
     * stored, and it is never called on network errors, malformed replies or rejected refreshes.
     */
    public static synchronized void getAccessToken(final OnSuccessfulMethodListener onSuccessfulMethodListener, final Context context) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // A new client is built on each call, with timeouts in seconds taken from integer
        // resources.
        OkHttpClient client = new OkHttpClient().newBuilder().
                connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();

        String serverProtocol = context.getString(R.string.API_SERVER_PROTOCOL);
        String serverHost = context.getString(R.string.API_SERVER_HOST);
        String portNumber = context.getString(R.string.API_HOST_PORT);
        context.getString(R.string.API_VERSION);
        String apiUri = context.getString(R.string.GET_ACCESS_TOKEN);
        // The device id is derived from the account id. It goes into the JSON body verbatim
        // through %s, as do the account id, tokens and secret, so a null value is sent as the text
        // null in quotes.
        String device_uid = Belravan.getInstance().getDeviceUniqueId(SharedPref.getAccountId(context));

        // Get post URL
        String postUrl = String.format("%s://%s:%s%s", serverProtocol, serverHost, portNumber, apiUri);

        // Build post body
        RequestBody postBody = RequestBody.create(JSON, String.format("{\"a_id\" : \"%s\",\"d_id\" : \"%s\",\"cl\" : \"%s\",\"rt\" : \"%s\",\"at\" : \"%s\",\"k_ey\" : \"%s\"}", SharedPref.getAccountId(context), device_uid, "A", TokenSecurityUtility.getRefreshToken(context), TokenSecurityUtility.getAccessToken(context), TokenSecurityUtility.getSecret(context)));


        // Instanciating the request builder
        Request request = new Request.Builder().url(postUrl).post(postBody).build();

        // Issuing the query
        client.newCall(request).enqueue(new Callback() {
            // Connection or timeout failures are only logged: no token is stored, the listener is
            // not run and no popup is shown.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string before the status check because both
                // branches parse it; the stream cannot be read a second time.
                String responseString = response.body().string();
                response.body().close();
                if (response.isSuccessful()) {
                    try {

                        JSONObject jsonObject = new JSONObject(responseString);

                        // Expects an object shaped like {"data":{"at":"..."}}; a missing data or
                        // at key throws JSONException, caught below, which leaves the stored token
                        // unchanged and skips the listener.
                        String accessToken = jsonObject.getJSONObject("data").getString("at");
                        // Stored before the listener runs, so code in the listener reads the new
                        // token.
                        TokenSecurityUtility.setAccessToken(context, accessToken);

                        // onResponse runs on an OkHttp worker thread: an Activity context gets the
                        // listener on its UI thread, and any other context runs it on the worker
                        // thread.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onSuccessfulMethodListener.run();
                                }
                            });
                        } else {
                            onSuccessfulMethodListener.run();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "exception", e);
                    }

                } else {
                    // something wrong happened

                    try {
                        // A non-JSON error body throws here and is only logged, so no popup is
                        // shown even for a 498.
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A missing code is read as 0. For example, a 498 reply whose code is
                        // USER_IS_BANNED_IN_THE_GROUP opens nothing, a 498 with any other code
                        // value opens the popup, and a 401 or 500 never does. The literal 498
                        // equals ConstantManager.ACCESS_TOKEN_EXPIRED.
                        if (jsonObject.optInt("code", 0) != ErrorConstants.USER_IS_BANNED_IN_THE_GROUP &&
                                (response.code() == 400 || response.code() == 600 || response.code() == 498)) {
                            // The trigger is written before the popup starts, so it is already
                            // stored when RefreshTokenExpiredPopupActivity opens.
                            TokenSecurityUtility.setTokenExpiredTrigger(context, ConstantManager.OLD_PROFILE);

                            // FLAG_ACTIVITY_NEW_TASK lets the popup start from a non-Activity
                            // context such as a service, which Android requires for startActivity
                            // outside an Activity.
                            Intent intent = new Intent(context, RefreshTokenExpiredPopupActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Query to the server wasn't successful" + responseString);
                    }
                }
            }
        });
    }

    /**
     * Same request and error handling as getAccessToken, but with HTTPInterceptor added as a
     * network interceptor and the listener always posted to the main thread.
     */
    public static synchronized void getAccessTokenForService(final OnSuccessfulMethodListener onSuccessfulMethodListener, final Context context) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient().newBuilder().
                connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS).addNetworkInterceptor(new HTTPInterceptor()).readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();

        String serverProtocol = context.getString(R.string.API_SERVER_PROTOCOL);
        String serverHost = context.getString(R.string.API_SERVER_HOST);
        String portNumber = context.getString(R.string.API_HOST_PORT);
        context.getString(R.string.API_VERSION);
        String apiUri = context.getString(R.string.GET_ACCESS_TOKEN);
        String device_uid = Belravan.getInstance().getDeviceUniqueId(SharedPref.getAccountId(context));

        // Get post URL
        String postUrl = String.format("%s://%s:%s%s", serverProtocol, serverHost, portNumber, apiUri);

        // Build post body
        RequestBody postBody = RequestBody.create(JSON, String.format("{\"a_id\" : \"%s\",\"d_id\" : \"%s\",\"cl\" : \"%s\",\"rt\" : \"%s\",\"at\" : \"%s\",\"k_ey\" : \"%s\"}", SharedPref.getAccountId(context), device_uid, "A", TokenSecurityUtility.getRefreshToken(context), TokenSecurityUtility.getAccessToken(context), TokenSecurityUtility.getSecret(context)));


        // Instanciating the request builder
        Request request = new Request.Builder().url(postUrl).post(postBody).build();

        // Issuing the query
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                if (response.isSuccessful()) {
                    try {

                        JSONObject jsonObject = new JSONObject(responseString);

                        String accessToken = jsonObject.getJSONObject("data").getString("at");
                        TokenSecurityUtility.setAccessToken(context, accessToken);

                        // Posting to the context's main looper puts the listener on the main
                        // thread for any context type, not only Activities.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccessfulMethodListener.run();
                            }
                        });
                    } catch (JSONException e) {
                        Log.e(TAG, "exception", e);
                    }

                } else {
                    // something wrong happened

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Same popup rule as in getAccessToken.
                        if (jsonObject.optInt("code", 0) != ErrorConstants.USER_IS_BANNED_IN_THE_GROUP &&
                                (response.code() == 400 || response.code() == 600 || response.code() == 498)) {
                            Log.d("Hey RTK", "Here");
                            TokenSecurityUtility.setTokenExpiredTrigger(context, ConstantManager.OLD_PROFILE);

                            Intent intent = new Intent(context, RefreshTokenExpiredPopupActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Query to the server wasn't successful" + responseString);
                    }
                }
            }
        });
    }

    /**
     * Runs the request synchronously on the calling thread, so it must not be called from the main
     * thread, where Android forbids network access. Returns true only after the new access token
     * is stored, and false for any non-2xx reply. Network errors and a malformed success body
     * propagate as exceptions instead.
     */
    public static synchronized Boolean getAccessTokenForJob(final Context context) throws Exception {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient().newBuilder().
                connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();

        String serverProtocol = context.getString(R.string.API_SERVER_PROTOCOL);
        String serverHost = context.getString(R.string.API_SERVER_HOST);
        String portNumber = context.getString(R.string.API_HOST_PORT);
        context.getString(R.string.API_VERSION);
        String apiUri = context.getString(R.string.GET_ACCESS_TOKEN);
        String device_uid = Belravan.getInstance().getDeviceUniqueId(SharedPref.getAccountId(context));

        // Get post URL
        String postUrl = String.format("%s://%s:%s%s", serverProtocol, serverHost, portNumber, apiUri);

        // Build post body
        RequestBody postBody = RequestBody.create(JSON, String.format("{\"a_id\" : \"%s\",\"d_id\" : \"%s\",\"cl\" : \"%s\",\"rt\" : \"%s\",\"at\" : \"%s\",\"k_ey\" : \"%s\"}", SharedPref.getAccountId(context), device_uid, "A", TokenSecurityUtility.getRefreshToken(context), TokenSecurityUtility.getAccessToken(context), TokenSecurityUtility.getSecret(context)));


        // Instanciating the request builder
        Request request = new Request.Builder().url(postUrl).post(postBody).build();

        // Issuing the query
        Response response = client.newCall(request).execute();

        // execute() has already blocked until the reply arrived; the body is read once here for
        // both branches.
        String responseString = response.body().string();
        response.body().close();
        if (response.isSuccessful()) {
            // Unlike the async variants, a JSONException here is not caught and reaches the
            // caller.
            JSONObject jsonObject = new JSONObject(responseString);

            String accessToken = jsonObject.getJSONObject("data").getString("at");
            TokenSecurityUtility.setAccessToken(context, accessToken);

            return true;
        } else {
            // something wrong happened
            try {
                // Same popup rule as the async variants; a non-JSON error body is only logged.
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.optInt("code", 0) != ErrorConstants.USER_IS_BANNED_IN_THE_GROUP &&
                        (response.code() == 400 || response.code() == 600 || response.code() == 498)) {
                    Log.d("Hey RTK", "Here");
                    TokenSecurityUtility.setTokenExpiredTrigger(context, ConstantManager.OLD_PROFILE);

                    Intent intent = new Intent(context, RefreshTokenExpiredPopupActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Query to the server wasn't successful" + responseString);
            }
        }
        // Reached for every non-2xx reply, whether or not the popup was opened.
        return false;

    }
}
