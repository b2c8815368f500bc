/*
 * Reduces the several ServerCallListener callbacks to two. onSuccess(Response) unwraps the body,
 * and each failure callback builds a message and a details text for onError. The Context is used
 * only for the no-network message.
 */
package com.belravan.unnayan.utility.network;

import android.content.Context;

import com.belravan.unnayan.R;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.utility.CustomLog;

import retrofit2.Response;

/**
 * ServerCallListener that hands the caller the parsed body on success and folds every kind of
 * failure into onError(message, details). Callers still handle onTokenRefreshed (re-issue the
 * call).
 */
public abstract class SimpleServerCallListener<T> implements ServerCallListener<T> {

    private static final String TAG = "SimpleServerCall";

    private final Context context;

    public SimpleServerCallListener(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(String message, String details);

    @Override
    public void onSuccess(Response<T> response) {
        onSuccess(response.body());
    }

    @Override
    public void onGenericFailure(GenericException ge) {
        onError(ge.getMessage(), ge.toString());
    }

    @Override
    public void onFailedCustom(GeneralException ge) {
        // Details come from the error body when there is one, for example "HTTP 404, code 12";
        // otherwise they come from the exception's toString.
        onError(ge.getMessage(), ge.getError() != null ? "HTTP " + ge.getError().getHttpCode() + ", code " + ge.getError().getCode() : ge.toString());
    }

    @Override
    public void onNoNetworkFound() {
        onError(context.getString(R.string.no_internet_found_longer), "No network");
    }

    @Override
    public void onSpecialSuccess(String data) {
        // A special success is only logged; neither onSuccess nor onError is called.
        CustomLog.getInstance().d(TAG, "Special success not handled: " + data);
    }
}
