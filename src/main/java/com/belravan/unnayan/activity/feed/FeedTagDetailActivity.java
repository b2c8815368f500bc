/*
 * Lists the posts of one tag: a FeedListFragment in MODE_TAGS reads the tag from this activity's
 * KEY_TAG extra and reports the tag's followers and post count back through updateToolbar.
 */
package com.belravan.unnayan.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.model.feed.Tag;

public class FeedTagDetailActivity extends BaseActivity {

    private static final String TAG_FEED_TAG_LIST = "feed_tag_list_tag";

    public static Intent startTagActivity(Context context, String profileId, String groupId, Tag tag) {
        Intent intent = new Intent(context, FeedTagDetailActivity.class);
        intent.putExtra(FeedListActivity.KEY_PROFILE, profileId);
        intent.putExtra(FeedListActivity.KEY_GROUP, groupId);
        intent.putExtra(FeedListFragment.KEY_TAG, tag);
        return intent;
    }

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
        Tag tag = getIntent().getParcelableExtra(FeedListFragment.KEY_TAG);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (tag != null) getSupportActionBar().setTitle("#" + tag.getTag());
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_FEED_TAG_LIST) == null) {
            FeedListFragment fragment = FeedListFragment.newInstance(getIntent().getStringExtra(FeedListActivity.KEY_PROFILE),
                    getIntent().getStringExtra(FeedListActivity.KEY_GROUP), FeedListFragment.MODE_TAGS);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_base, fragment, TAG_FEED_TAG_LIST)
                    .commit();
        }
    }

    /**
     * Shows the tag's follower and post counts under the title.
     */
    public void updateToolbar(int followers, boolean isFollowing, int postCount) {
        if (getSupportActionBar() == null) return;
        String subtitle = getResources().getQuantityString(R.plurals.feed_tag_followers, followers, followers)
                + " \u2022 " + getResources().getQuantityString(R.plurals.feed_tag_posts, postCount, postCount);
        if (isFollowing) subtitle += " \u2022 " + getString(R.string.feed_tag_following);
        getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
