/*
 * Shows the local image files passed in the intent as a swipeable gallery with thumbnails. If
 * there are no paths, the screen closes at once. Otherwise the Send button returns the same path
 * list to the caller, and the up arrow goes through onBackPressed.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.GlideImageLoader;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews the images picked for the chat ("Paths") under the group's name ("groupName"). Send
 * returns them as RESULT_OK under "imagePaths"; Back returns RESULT_CANCELED.
 */
public class ScrollMultipleImagePreviewActivity extends BaseActivity {

    public static final String INTENT_PATHS = "Paths";
    public static final String INTENT_GROUP_NAME = "groupName";
    public static final String RESULT_IMAGE_PATHS = "imagePaths";

    /**
     * Nothing needs doing before the layout is inflated.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_scroll_multiple_image_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title is the group's name from the intent, which may be absent.
        changeTitle(getIntent().getStringExtra(INTENT_GROUP_NAME));

        final ArrayList<String> paths = getIntent().getStringArrayListExtra(INTENT_PATHS);
        // A null or empty list closes the screen with no result set, so the caller sees it as
        // cancelled.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        List<MediaInfo> infoList = new ArrayList<>(paths.size());
        for (String path : paths) {
            infoList.add(MediaInfo.mediaLoader(new GlideImageLoader("file://" + path)));
        }
        // Thumbnails are 150 in size and pinch zoom is on; the gallery shows the images in list
        // order.
        ScrollGalleryView.from((ScrollGalleryView) findViewById(R.id.scroll_gallery_view))
                .settings(GallerySettings.from(getSupportFragmentManager()).thumbnailSize(150).enableZoom(true).build())
                .add(infoList)
                .build();

        findViewById(R.id.preview_send_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The list sent back is the one received, unchanged and in the same order.
                result.putStringArrayListExtra(RESULT_IMAGE_PATHS, paths);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same path as the Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
