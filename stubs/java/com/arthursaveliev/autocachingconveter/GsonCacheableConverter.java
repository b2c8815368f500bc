// Stand-in for the auto-caching converter's factory (library not served by the registry here). It
// converts with Gson through Retrofit's GsonConverterFactory and, for methods annotated
// @Cacheable, hands each converted response to the GsonResponseListener.
package com.arthursaveliev.autocachingconveter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GsonCacheableConverter extends Converter.Factory {
    private final GsonConverterFactory gsonFactory;
    private final GsonResponseListener listener;

    private GsonCacheableConverter(Gson gson, GsonResponseListener listener) {
        this.gsonFactory = GsonConverterFactory.create(gson);
        this.listener = listener;
    }

    public static GsonCacheableConverter create(Gson gson, GsonResponseListener listener) {
        return new GsonCacheableConverter(gson, listener);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> converter = gsonFactory.responseBodyConverter(type, annotations, retrofit);
        boolean cacheable = false;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Cacheable) cacheable = true;
        }
        if (!cacheable || listener == null) return converter;
        return (Converter<ResponseBody, Object>) body -> {
            Object response = converter.convert(body);
            listener.onCacheableResponse(getRawType(type), response);
            return response;
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
