/*
 * Builds one full-bleed ImageView per address, loaded through the app's generated Glide API and
 * cropped to fill the page. The ImageView itself serves as the page key.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belravan.unnayan.helper.glide.GlideApp;

/** One page per promotional image address. */
public class PaymentViewpagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] imageUrls;

    public PaymentViewpagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        // A null array becomes an empty one, giving zero pages instead of a NullPointerException
        // in getCount.
        this.imageUrls = imageUrls == null ? new String[0] : imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView as the key, so a page matches only its own view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The load is tied to the adapter's context, and Glide fills the view once the image
        // arrives.
        GlideApp.with(context).load(imageUrls[position]).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned when the pager drops that page.
        container.removeView((View) object);
    }
}
