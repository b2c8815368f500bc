/*
 * Registers a model loader so Glide can load a FeedTokenGlideModel in two network steps.
 * FeedTokenLoader keys each load on the model's plain URL and creates a FeedTokenFetcher. The
 * fetcher's loadData synchronously asks the feed server, through Retrofit, for a signed URL, then
 * downloads that URL with the shared OkHttp client. The stream is handed to Glide through the
 * callback, and cleanup closes the response once Glide is done with it. Glide does not look for
 * modules declared in the manifest.
 */
package com.belravan.unnayan.helper.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.helper.OkHttpManager;
import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.model.feed.FeedMediaTokenBase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's Glide module (Glide's annotation processor generates GlideApp and GlideRequest from
 * it). It teaches Glide to load a FeedTokenGlideModel: ask the feed server for the image's signed
 * URL, then download that.
 */
@GlideModule
public class BelravanGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append adds this loader after Glide's built-in ones for the model class.
        registry.append(FeedTokenGlideModel.class, InputStream.class, new ModelLoaderFactory<FeedTokenGlideModel, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<FeedTokenGlideModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // A new loader on each build; the loader keeps no state.
                return new FeedTokenLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    static class FeedTokenLoader implements ModelLoader<FeedTokenGlideModel, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull FeedTokenGlideModel model, int width, int height, @NonNull Options options) {
            // The cache key is the unsigned URL, so the memory and disk caches find an image again
            // without a new signed URL. Two models with the same URL but different tokens share
            // one entry.
            return new LoadData<>(new ObjectKey(model.getUrl()), new FeedTokenFetcher(model));
        }

        @Override
        public boolean handles(@NonNull FeedTokenGlideModel model) {
            // Models without a URL are refused, so Glide tries other loaders and fails the request
            // if none handles it.
            return model.getUrl() != null;
        }
    }

    static class FeedTokenFetcher implements DataFetcher<InputStream> {

        private final FeedTokenGlideModel model;
        /**
         * volatile because cancel can run on another thread than loadData and must see the call
         * once it has been assigned.
         */
        private volatile Call call;
        private Response response;

        FeedTokenFetcher(FeedTokenGlideModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // Blocking execute is used because Glide calls loadData on a background thread.
                retrofit2.Response<FeedMediaTokenBase> tokenResponse = Belravan.getFeedServer().getFeedMediaToken(model.getMediaTokenPath(),
                        model.getAccessToken(), model.getProfileId(), model.getGroupId(), model.getUrl()).execute();
                // A null body is treated like an HTTP error, so the signed URL below is never read
                // from a missing response.
                if (!tokenResponse.isSuccessful() || tokenResponse.body() == null) {
                    throw new IOException("Media token refused, HTTP " + tokenResponse.code());
                }
                call = OkHttpManager.getInstance().getClient().newCall(new Request.Builder()
                        .url(tokenResponse.body().getData().getSignedUrl()).build());
                response = call.execute();
                if (!response.isSuccessful()) throw new IOException("Image download failed, HTTP " + response.code());
                // The response stays open after this returns. Glide reads the stream and then
                // calls cleanup, which closes it.
                callback.onDataReady(response.body().byteStream());
            } catch (Exception e) {
                // Every failure, including a refused token, a cancelled call or a null field in
                // the token response, is reported through onLoadFailed instead of escaping.
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (response != null) response.close();
        }

        @Override
        public void cancel() {
            // Copied to a local so the null check and cancel use the same reference. Only the
            // image download can be aborted; the token request runs to completion.
            Call current = call;
            if (current != null) current.cancel();
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
