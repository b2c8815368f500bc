// Stand-in for ScrollGalleryView (not served by the registry here): a paged image gallery with a
// scrolling strip of thumbnails below it; tapping a thumbnail opens its page, and with zoom on a
// double tap doubles the page's image.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.builder.GallerySettings;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    private static final MediaLoader.SuccessCallback IGNORE = () -> { };
    private final List<MediaInfo> media = new ArrayList<>();
    private final ViewPager viewPager;
    private final LinearLayout thumbnails;
    private GallerySettings settings;

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        strip.addView(thumbnails);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static Builder from(ScrollGalleryView view) {
        return new Builder(view);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, false);
    }

    private void show(GallerySettings settings, List<MediaInfo> items) {
        this.settings = settings;
        media.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(v -> viewPager.setCurrentItem(position));
            int size = settings.getThumbnailSize();
            thumbnails.addView(thumbnail, new LayoutParams(size, size));
            items.get(i).getLoader().loadThumbnail(getContext(), thumbnail, IGNORE);
        }
        // Pages here are plain ImageViews built in instantiateItem, not fragment pages, so the
        // fragment manager given to GallerySettings.from plays no part.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                if (ScrollGalleryView.this.settings.isZoomEnabled()) enableZoom(image);
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                media.get(position).getLoader().loadMedia(container.getContext(), image, IGNORE);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private static void enableZoom(final ImageView image) {
        final GestureDetector detector = new GestureDetector(image.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoom here is only a double tap that toggles the whole view between 1x and 2x
                // scale, with no pinch or pan as the library's zoomable pages allow.
                float scale = image.getScaleX() > 1f ? 1f : 2f;
                image.setScaleX(scale);
                image.setScaleY(scale);
                return true;
            }
        });
        image.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    public static class Builder {
        private final ScrollGalleryView view;
        private GallerySettings settings;
        private final List<MediaInfo> items = new ArrayList<>();

        Builder(ScrollGalleryView view) {
            this.view = view;
        }

        public Builder settings(GallerySettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder add(List<MediaInfo> media) {
            items.addAll(media);
            return this;
        }

        public ScrollGalleryView build() {
            view.show(settings == null ? GallerySettings.from(null) : settings, items);
            return view;
        }
    }
}
