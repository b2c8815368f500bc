/*
 * Hosts FeedDetailFragment. The launch extras become the fragment's arguments; back presses let
 * the fragment put its result first, and the image picker (234) and document chooser (6564)
 * results, which arrive at this activity, are passed on to the fragment.
 */
package com.belravan.unnayan.activity.feed;

import android.content.Intent;
import android.os.Bundle;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.helper.feed.FeedEditorUtil;

public class FeedDetailActivity extends BaseActivity {

    private static final String TAG_FEED_DETAIL = "feed_detail_tag";
    private static final int REQUEST_CODE_IMAGE_PICKER = 234;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment draws its own header with a back button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_FEED_DETAIL) == null) {
            // The fragment starts the shared-element transition once its list is drawn; it only
            // gets that far with a feed to show.
            if (getIntent().hasExtra(FeedDetailFragment.ARG_FEED)) {
                supportPostponeEnterTransition();
            }
            FeedDetailFragment fragment = new FeedDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_base, fragment, TAG_FEED_DETAIL)
                    .commit();
        }
    }

    private FeedDetailFragment getDetailFragment() {
        return (FeedDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_FEED_DETAIL);
    }

    @Override
    public void onBackPressed() {
        FeedDetailFragment fragment = getDetailFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE_PICKER || requestCode == FeedEditorUtil.REQUEST_CODE_DOCUMENTS) {
            FeedDetailFragment fragment = getDetailFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
