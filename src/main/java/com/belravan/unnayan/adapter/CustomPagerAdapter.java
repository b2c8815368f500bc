/*
 * Pages through local images for a ViewPager, with one inflated image_row view per path and Glide
 * loading each file. Each page's view is added to the container and also returned as its key, and
 * isViewFromObject and destroyItem rely on that key.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.belravan.unnayan.R;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<String> mImagePaths;

    public CustomPagerAdapter(Context context, ArrayList<String> imagePath) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImagePaths = imagePath;
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the same views that instantiateItem returns, so checking identity is
        // enough. The cast assumes the root of image_row is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_row, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_preview);
        Glide.with(mContext)
                .load("file://" + mImagePaths.get(position))
                .into(imageView);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
