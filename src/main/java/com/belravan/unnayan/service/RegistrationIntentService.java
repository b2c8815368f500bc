/*
 * Keeps the device awake and, on Android O and later, in the foreground while the service runs,
 * and holds the step that registers the device's push token with the server. That step builds an
 * HTTP client from timeout resources, posts the token, device type, app version and Android
 * version as JSON to the orphan-token endpoint, and waits for the reply on a background callback.
 * The token is written to SharedPref only when the server accepts it or answers with the
 * already-registered error code. Any other outcome is just logged.
 */
package com.belravan.unnayan.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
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

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * The name given to super becomes the name of the worker thread IntentService uses to deliver
     * intents.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // A partial wake lock keeps the CPU running with the screen off. The timed acquire lets
        // the system release it by itself after two minutes.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Belravan:Wakelock");
        wakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
        // From Android O a started background service must call startForeground soon after
        // starting, so a notification is posted on the "BelravanNotifications" channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match a notification channel registered with the NotificationManager,
            // otherwise Android O and later will not show the notification.
            Notification notification = new NotificationCompat.Builder(this, "BelravanNotifications")
                    .setContentTitle("Sync in progress")
                    .setContentText("Running...")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            // startForeground needs a non-zero id. The same id 1 is reused each time the service
            // is created, which replaces the earlier notification.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }


    /**
     * Returns with nothing sent when no network is available. Otherwise the request is queued and
     * this method returns before any reply arrives.
     */
    private void sendRegistrationToServer(final String gcm_token) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(!Belravan.isNetworkAvailable(cm)) {
            return;
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A new client is built on every call. Its write timeout reuses the read-timeout resource,
        // and the network interceptor sees each request as it goes over the wire.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        final String version = getString(R.string.API_VERSION);
        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String server = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String orphanTokenEndpoint = getString(R.string.REGISTER_ORPHAN_TOKEN);
        String url = String.format("%s://%s:%s%s", protocol, server, port, orphanTokenEndpoint);
        String VERSION_NAME = Belravan.getVersionName();
        String ANDROID_VERSION = Belravan.getAndroidVersion();
        String DTYPE = Belravan.TOKEN_DEVICE_TYPE.ANDROID;
        // Keys sent: dtkn is the token, dtyp the device type, vrsn the app version name and clv
        // the Android version.
        String jsondata = String.format(
                "{" +
                        "\"dtkn\":\"%s\"," +
                        "\"dtyp\":\"%s\"," +
                        "\"vrsn\":\"%s\"," +
                        "\"clv\":\"%s\"" +
                        "}",
                gcm_token,
                DTYPE,
                VERSION_NAME,
                ANDROID_VERSION);
        RequestBody body = RequestBody.create(JSON, jsondata);
        // The callbacks run on an OkHttp worker thread, not on the service's intent thread.
        httpClient.newCall(new Request.Builder()
                .url(url)
                .post(body)
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Failed to store the token on the server", e);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body at once. It is read once here so that the
                        // success and error branches both use the same text.
                        String responseBody = response.body().string();
                        response.body().close();
                        if(response.isSuccessful()) {
                            // Any 2xx status means the server stored the token, so it is saved
                            // locally.
                            SharedPref.setGcmToken(getApplicationContext(),gcm_token);
                        } else {
                            try {
                                Log.e(TAG, "gcm response" + responseBody);
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // An error body with the already-registered code counts as
                                // success. A body that is not JSON, or has no integer "code",
                                // throws JSONException and is only logged.
                                if(jsonObject.getInt("code") == ErrorConstants.TOKEN_IS_ALREADY_REGISTERED)
                                    SharedPref.setGcmToken(getApplicationContext(), gcm_token);
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON Parsing exception", e);
                            }
                            // This is logged for every non-2xx reply, including the
                            // already-registered case where the token was still saved.
                            Log.e(TAG, "Failed to register token on the server" + responseBody);
                        }

                    }
                });
    }
}
