/*
 * Implements the library's cacheable-response callback with an empty body, so every response
 * passed to it is ignored.
 */
package com.belravan.unnayan.helper;

import com.arthursaveliev.autocachingconveter.GsonResponseListener;

public class ResponseDbCacheListener implements GsonResponseListener {
    @Override
    public void onCacheableResponse(Class clazz, Object response) {
    }
}
