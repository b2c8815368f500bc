package com.belravan.unnayan.utility.Interceptors;

import com.belravan.unnayan.utility.CustomLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that logs each HTTP exchange (method, URL, status and time taken) through
 * CustomLog. The callers add their own token headers and handle a 498 by refreshing the token
 * through GenericGetTokenUtility, so this only observes.
 */
public class HTTPInterceptor implements Interceptor {

    private static final String TAG = "HTTPInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        CustomLog.getInstance().v(TAG, "--> " + request.method() + " " + request.url().encodedPath());
        Response response = chain.proceed(request);
        CustomLog.getInstance().v(TAG, "<-- " + response.code() + " " + request.url().encodedPath()
                + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
        return response;
    }
}
