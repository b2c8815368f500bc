/*
 * Shows one image full screen inside an ImageFragment. The image comes from either a
 * FeedTokenGlideModel or a plain link, passed in the Intent that one of the two getIntent
 * factories builds. onCreate reads the extras into the @State fields, closes the screen when
 * neither source is present, sets the toolbar title and back navigation, then builds a
 * GlideImageLoader and attaches the fragment under TAG_IMAGE. When both sources are present, the
 * token model is the one used.
 */
package com.belravan.unnayan.activity.generics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.utility.image.GlideImageLoader;
import com.veinhorn.scrollgalleryview.ImageFragment;
import com.veinhorn.scrollgalleryview.MediaInfo;

import icepick.State;

public class SingleImageFullActivity extends BaseActivity {


    public static final String INTENT_LINK = "link";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_TOKEN_MODEL = "token_model";
    /**
     * The fragment tag lets a fragment that already exists be found again after the activity is
     * recreated, instead of a second one being built.
     */
    private static final String TAG_IMAGE = "tag_image_feed_single";

    @State
    FeedTokenGlideModel tokenGlideModel;
    @State
    String title;
    @State
    String link;

    /**
     * Builds a launch Intent for a plain image URL. The second factory carries a Parcelable model
     * instead of the link.
     */
    public static Intent getIntent(Context context, String title, String link) {
        Intent intent = new Intent(context, SingleImageFullActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_LINK, link);
        return intent;
    }

    public static Intent getIntent(Context context, String title, FeedTokenGlideModel tokenModel) {
        Intent intent = new Intent(context, SingleImageFullActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_TOKEN_MODEL, tokenModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        // With no image source there is nothing to display, so the activity finishes at once and
        // skips the toolbar and fragment setup.
        if (tokenGlideModel == null && link == null) {
            finish();
            return;
        } else {
            // The enter transition is postponed only on the path that goes on to show an image.
            supportPostponeEnterTransition();
        }

        createToolbar();

        GlideImageLoader glideImageLoader = null;
        // The token model takes priority: it is passed as the load source together with its URL.
        // For a bare link, the same string is given for both arguments.
        if (tokenGlideModel != null) {
            glideImageLoader = new GlideImageLoader(tokenGlideModel,
                    tokenGlideModel.getUrl());

        } else if (link != null) {
            glideImageLoader = new GlideImageLoader(link,
                    link);
        }
        // A fragment found again by tag keeps its existing media info. Only a newly created
        // fragment receives the loader built above.
        ImageFragment fragment = (ImageFragment) getSupportFragmentManager().findFragmentByTag(TAG_IMAGE);
        if (fragment == null) {
            fragment = new ImageFragment();
            fragment.setMediaInfo(MediaInfo.mediaLoader(glideImageLoader));
        }
        // Commits synchronously, so the fragment is in place when onCreate returns, and does not
        // throw if the state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.single_image_full_container, fragment, TAG_IMAGE)
                .commitNowAllowingStateLoss();
    }

    /**
     * Reads the extras on every create, including a recreation, so the fields always end up with
     * the Intent's values. Absent extras become null.
     */
    private void initVariables() {
        Intent intent = getIntent();
        title = intent.getStringExtra(INTENT_TITLE);
        link = intent.getStringExtra(INTENT_LINK);
        tokenGlideModel = intent.getParcelableExtra(INTENT_TOKEN_MODEL);

    }

    /**
     * Looks up the platform "status_bar_height" dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState){}

    @Override
    public int getLayout() {
        return R.layout.activity_image_single;
    }

    /**
     * The home button behaves like back. Returning true for every item means no menu item ever
     * reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void createToolbar() {
        setTitle(title); // through the action bar, or the activity label replaces it after onCreate
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
