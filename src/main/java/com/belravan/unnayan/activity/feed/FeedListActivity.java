/*
 * Hosts the feed list of one group. The profile and group ids arrive as KEY_PROFILE and KEY_GROUP
 * extras and are handed to FeedListFragment; the fragment reads the notification extras from this
 * activity's intent itself.
 */
package com.belravan.unnayan.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.model.GroupPlugin;

public class FeedListActivity extends BaseActivity {

    public static final String KEY_PROFILE = "key_profile";
    public static final String KEY_GROUP = "key_group";
    private static final String TAG_FEED_LIST = "feed_list_tag";

    public static Intent startActivity(Context context, GroupPlugin groupPlugin) {
        Intent intent = new Intent(context, FeedListActivity.class);
        intent.putExtra(KEY_PROFILE, groupPlugin.getProfileId());
        intent.putExtra(KEY_GROUP, groupPlugin.getGroupId());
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
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FEED_LIST) == null) {
            FeedListFragment fragment = FeedListFragment.newInstance(getIntent().getStringExtra(KEY_PROFILE),
                    getIntent().getStringExtra(KEY_GROUP), FeedListFragment.MODE_ALL_FEED);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_base, fragment, TAG_FEED_LIST)
                    .commit();
        }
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
