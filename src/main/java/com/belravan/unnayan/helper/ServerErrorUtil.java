/*
 * Turns a failed Retrofit response into a typed exception, so callers branch with catch blocks
 * instead of a return value. checkResponseSanity reads the error body as text and parses it with
 * Gson into APIError. It picks an exception from the body's success flag first, then from the HTTP
 * status code. Any failure to read or parse becomes a GeneralException with zero codes.
 * refreshToken passes the caller's listener and context on to GenericGetTokenUtility for token
 * renewal.
 */
package com.belravan.unnayan.helper;

import android.content.Context;
import android.util.Log;

import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.exception.SpecialSuccess;
import com.belravan.unnayan.exception.TokenExpiredException;
import com.belravan.unnayan.model.APIError;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import retrofit2.Response;

public class ServerErrorUtil {

    /**
     * Never returns normally: every path in the try ends in a throw, and the catch throws too, so
     * callers must catch these exceptions rather than test the boolean. A response with a null
     * errorBody raises a NullPointerException here, which the catch turns into a GeneralException.
     */
    public static boolean checkResponseSanity(Response<?> response) throws TokenExpiredException,
                                                            GenericException,
                                                            GeneralException,
                                                            SpecialSuccess {
        String jsonInString;
        BufferedReader reader;
        try {
            Reader charStream = response.errorBody().charStream();
            reader = new BufferedReader(charStream);
            // The whole error body is read, so a body spread over several lines is parsed in full.
            StringBuilder bodyBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                bodyBuilder.append(line).append('\n');
            }
            jsonInString = bodyBuilder.toString();
            Log.d("responseException","checkResponseSanity: " + jsonInString);
            Gson gson = new Gson();
            // An empty body makes Gson return null, so the isSuccess call below throws
            // NullPointerException and the catch reports it as a GeneralException.
            APIError apiError = gson.fromJson(jsonInString, APIError.class);
            // The success flag is checked before the status code, so a body marked successful
            // yields SpecialSuccess even when the status equals ACCESS_TOKEN_EXPIRED; the raw text
            // goes with it.
            if (apiError.isSuccess()){
                //the error body carries a success payload; hand it back to the caller
                throw new SpecialSuccess(jsonInString);
            } else {
                if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    throw new TokenExpiredException();
                } else if (response.code() == HTTPStatusCodes.GENERIC_ERROR){
                    throw new GenericException(apiError.getMessage());
                } else {
                    // The status is copied onto the parsed error so the handler sees both the body
                    // fields and the HTTP status, e.g. a 500 response yields a GeneralException
                    // whose APIError reports httpCode 500.
                    apiError.setHttpCode(response.code());
                    throw new GeneralException(apiError);
                }
            }
        } catch (IOException | IllegalStateException | JsonSyntaxException | NullPointerException e) {
            e.fillInStackTrace();
            Log.d("responseException","Exception: " + e.getMessage());
            //unreadable error body: report a generic failure
            APIError error = new APIError();
            error.setMessage(e.getMessage());
            error.setSuccess(false);
            error.setCode(0);
            error.setHttpCode(0);
            throw new GeneralException(error);
        }
    }

    /**
     * Returns nothing, so any outcome must reach the caller through methodListener.
     */
    public static void refreshToken(Context context, OnSuccessfulMethodListener methodListener){
        GenericGetTokenUtility.getAccessToken(methodListener,context);
    }

}
