/*
 * Supplies images to the scroll gallery by loading one URL through Glide. The constructors store
 * the URL and build request options with a placeholder, and the three-argument form also fixes the
 * decoded size. loadThumbnail applies those stored options, while loadMedia loads the full view.
 * Both report success to the gallery's callback and stay silent on failure, and isImage always
 * returns true, so the gallery treats every item as an image.
 */
package com.belravan.unnayan.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class GlideImageLoader implements MediaLoader {

    private int width;
    private int height;
    private String url;
    /**
     * Built once in the constructor and used by loadThumbnail, so every thumbnail gets the
     * placeholder and, when given, the fixed width and height.
     */
    private RequestOptions requestOptions;

    public GlideImageLoader(String url) {
        this.url=url;
        requestOptions=new RequestOptions().placeholder(com.belravan.unnayan.R.drawable.placeholder_image);
    }
    public GlideImageLoader(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
        requestOptions = new RequestOptions().placeholder(com.belravan.unnayan.R.drawable.placeholder_image).override(width,height);
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, final SuccessCallback callback) {
        RequestOptions requestOptions=new RequestOptions();
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false after the callback lets Glide go on and set the image
                        // into the view itself.
                        callback.onSuccess();
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the callback is never called, and returning false leaves
                        // Glide's default error handling in place.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, final SuccessCallback callback) {

        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess();
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(thumbnailView);

    }

    @Override
    public boolean isImage() {
        return true;
    }
}
