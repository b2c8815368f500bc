/*
 * Builds OkHttp clients that share one setup. Connect, read and write timeouts come from integer
 * resources in seconds. A body-level logging interceptor is added only for a debugging account id,
 * and a Chuck inspection interceptor always. getClient returns a finished client, while
 * getClientBuilder returns the configured builder so callers can add settings before building.
 */
package com.belravan.unnayan.helper;

import androidx.annotation.NonNull;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.SharedPref;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpManager {

    private static OkHttpManager instance;

    /**
     * Created on the first call and reused afterwards; it holds no state, and each client call
     * makes a new builder.
     */
    public static OkHttpManager getInstance() {
        if (OkHttpManager.instance == null) {
            OkHttpManager.instance = new OkHttpManager();
        }
        return OkHttpManager.instance;
    }
    @NonNull
    public OkHttpClient getClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The write timeout takes the http_timeout_read value, not a write-specific resource.
        builder.connectTimeout(Belravan.getInstance().getResources().getInteger(R.integer.http_timeout_connect),
                TimeUnit.SECONDS)
                .readTimeout(Belravan.getInstance().getResources().getInteger(R.integer.http_timeout_read),
                        TimeUnit.SECONDS)
                .writeTimeout(Belravan.getInstance().getResources().getInteger(R.integer.http_timeout_read),
                        TimeUnit.SECONDS);
        // The account id is read at build time, so a client built before an account change keeps
        // the interceptors chosen then.
        if (Belravan.isDebuggingAccountID(SharedPref.getAccountId(Belravan.getInstance().getApplicationContext()))) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }
        // Added after the logging interceptor; OkHttp runs application interceptors in the order
        // added.
        builder.addInterceptor(new ChuckInterceptor(Belravan.getInstance()));


        return builder.build();
    }
    @NonNull
    public OkHttpClient.Builder getClientBuilder(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(Belravan.getInstance().getResources().getInteger(R.integer.http_timeout_connect),
                TimeUnit.SECONDS)
                .readTimeout(Belravan.getInstance().getResources().getInteger(R.integer.http_timeout_read),
                        TimeUnit.SECONDS)
                .writeTimeout(Belravan.getInstance().getResources().getInteger(R.integer.http_timeout_read),
                        TimeUnit.SECONDS);
        if (Belravan.isDebuggingAccountID(SharedPref.getAccountId(Belravan.getInstance().getApplicationContext()))) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }
        builder.addInterceptor(new ChuckInterceptor(Belravan.getInstance()));


        return builder;
    }
}
