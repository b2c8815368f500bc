/*
 * Hosts the video section for one group plugin: once it has a GroupPlugin, it places a
 * VideoHomeFragment built from that plugin into its container. Callers either pass the plugin
 * directly with startActivity, or pass profile, group and plugin ids with newInstance. With ids,
 * the plugin is looked up off the main thread in the cached group plugin data. If no cache exists,
 * a silent server call runs and its callbacks either finish the screen or repeat the lookup; any
 * other lookup failure finishes the activity. Back presses first pop the home fragment's child
 * back stack.
 */
package com.belravan.unnayan.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.group.GroupHelper;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.NotificationUtility;

import icepick.State;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VideoListActivity extends BaseActivity {

    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";

    private String mPluginId;
    private String mActiveProfileId;
    private String mActiveGroupId;
    /**
     * Null until it is set from the intent, the saved state or the cache lookup; setupFragment
     * reads its name and passes it to the fragment.
     */
    @State
    GroupPlugin mGroupPlugin;

    public static final String GROUP_PARCEL = "group_parcel";
    private static final String TAG_VIDEO_HOME = "video_list_tag_home";

    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";

    /**
     * Entry point for a caller that already holds the plugin; it skips the lookup.
     */
    public static Intent startActivity(Context context, GroupPlugin groupPlugin) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(GROUP_PARCEL, groupPlugin);
        return intent;
    }

    /**
     * Entry point by ids; onCreate then has to find the plugin in the cached group data.
     */
    public static Intent newInstance(Context context, String mActiveProfileId, String mActiveGroupId, String mPluginId) {
        final Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(VideoListActivity.PROFILE_ID, mActiveProfileId);
        intent.putExtra(VideoListActivity.PLUGIN_ID, mPluginId);
        intent.putExtra(VideoListActivity.GROUP_ID, mActiveGroupId);
        return intent;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
        //DO Nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The intent is read on every onCreate, so on the ids-only path mGroupPlugin is set back
        // to null and the lookup runs again even after recreation.
        getExtrasFromIntent();
        if (this.mGroupPlugin == null){
            searchAndProceedAsyncGroupPlugin();
        } else{
            setupFragment();
        }

        // When the intent carries a notification id, its open status is reported through
        // NotificationUtility.
        String notificationId = getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (notificationId != null) {
            NotificationUtility.sendNotificationOpenStatusIfAvailable(this, notificationId, true);
        }
    }

    private void setupFragment() {
        getSupportActionBar().setTitle(mGroupPlugin.getName());
        // Reuses the fragment already registered under TAG_VIDEO_HOME, so replace does not add a
        // second copy; the fragment field is assigned only here.
        fragment = (VideoHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_VIDEO_HOME);
        if (fragment == null) {
            fragment = VideoHomeFragment.newInstance(this.mGroupPlugin);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_base, fragment, TAG_VIDEO_HOME)
                .commitAllowingStateLoss();
    }
    /**
     * Reads the cached group data and searches it on a computation thread, then continues on the
     * main thread.
     */
    private void searchAndProceedAsyncGroupPlugin() {
        mSearchDisposable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                String groupCache = SharedPref.getGroupPluginCache(VideoListActivity.this, mActiveProfileId, mActiveGroupId);
                if (groupCache == null) {
                    // The handler below matches this message text exactly. If the two stop
                    // matching, a missing cache takes the finish branch instead of the server
                    // refresh.
                    throw new Exception("Group Cache is null");
                } else {
                    // Written on the background thread; setupFragment reads it on the main thread
                    // only after the Completable completes.
                    mGroupPlugin = GroupHelper.searchGroupPlugin(groupCache, mActiveProfileId, mActiveGroupId, mPluginId);
                }
            }
        }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.computation()).
                subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        setupFragment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if ("Group Cache is null".equals(throwable.getMessage())) {
                            // The first callback finishes the activity; the second repeats the
                            // whole search from the start.
                            ServerInterface.silentGroupPluginCall(VideoListActivity.this, mActiveProfileId, mActiveGroupId, new GenericMethodCallback() {
                                @Override
                                public void run(Object... parameters) {
                                    finish();
                                }
                            }, new GenericMethodCallback() {
                                @Override
                                public void run(Object... parameters) {
                                    searchAndProceedAsyncGroupPlugin(); //Try Again to search for Modules
                                }
                            });
                        } else {
                            // Any other error, such as one thrown by searchGroupPlugin, closes the
                            // screen.
                            finish();
                        }
                    }

                });
    }

    /**
     * Returns null until setupFragment has run.
     */
    public VideoHomeFragment getVideoHomeFragment() {
        return this.fragment;
    }

    private void getExtrasFromIntent() {
        mGroupPlugin = getIntent().getParcelableExtra(GROUP_PARCEL);
        mActiveProfileId = getIntent().getStringExtra(PROFILE_ID);
        mActiveGroupId = getIntent().getStringExtra(GROUP_ID);
        mPluginId = getIntent().getStringExtra(PLUGIN_ID);
    }

    private VideoHomeFragment fragment;

    private Disposable mSearchDisposable;

    @Override
    protected void onDestroy() {
        if (mSearchDisposable != null) {
            mSearchDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment is only set once the group plugin has been found
        if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            // Pops within the home fragment's child manager, so back leaves the activity only once
            // that stack is empty.
            fragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
