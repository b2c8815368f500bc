/*
 * Result callbacks for a Retrofit server call typed by its response body T: success with the raw
 * Response, two kinds of failure, no network, token refresh, and a success carrying only a string.
 */
package com.belravan.unnayan.interfaces;

import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;

import retrofit2.Response;

public interface ServerCallListener<T> {

    void onGenericFailure(GenericException ge);

    void onFailedCustom(GeneralException ge);

    void onSuccess(Response<T> response);

    void onNoNetworkFound();

    void onTokenRefreshed();

    void onSpecialSuccess(String data);
}
