/*
 * Supplies images to the scroll gallery through Glide. loadMedia loads the stored model and
 * loadThumbnail the thumbnail URL, both through one shared routine. That routine shows a
 * placeholder and calls the gallery's success callback once the image is ready.
 */
package com.belravan.unnayan.utility.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * Gallery loader for any Glide model, including a FeedTokenGlideModel (signed through the app's
 * Glide module): the full image is loaded from the model, the thumbnail from the plain URL.
 */
public class GlideImageLoader implements MediaLoader {

    /**
     * Any model Glide accepts; it is passed to load unchanged.
     */
    private final Object model;
    private final String thumbnailUrl;

    public GlideImageLoader(Object model, String thumbnailUrl) {
        this.model = model;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public boolean isImage() {
        // Returns true for every entry, so the gallery treats each one as a still image.
        return true;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, final SuccessCallback callback) {
        load(context, model, imageView, callback);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, final SuccessCallback callback) {
        load(context, thumbnailUrl, thumbnailView, callback);
    }

    private static void load(Context context, Object source, ImageView view, final SuccessCallback callback) {
        GlideApp.with(context)
                .load(source)
                .placeholder(R.drawable.placeholder_image)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the gallery
                        // callback is not called.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess();
                        // Returning false lets Glide still put the drawable into the view after
                        // the callback.
                        return false;
                    }
                })
                .into(view);
    }
}
