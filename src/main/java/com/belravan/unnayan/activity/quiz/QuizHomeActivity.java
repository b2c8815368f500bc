/*
 * Hosts QuizHomeFragment for one quiz plugin of a group. The IDs and an optional GroupPlugin come
 * from the intent. When the plugin is missing, it is looked up from the shared-preferences cache
 * off the main thread; if the cache is empty, a silent server call runs and the lookup is retried.
 * Once the plugin is known the fragment is shown. Back presses go first to a QuizWebViewFragment
 * shown inside the home fragment, then to the home fragment, and only then to the activity.
 */
package com.belravan.unnayan.activity.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.group.GroupHelper;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.NotificationUtility;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class QuizHomeActivity extends BaseActivity {
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String GROUP_PARCEL = "group_parcel";
    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";
    /**
     * Stays null until initHomeFragment runs, which on the cache path happens only after the
     * background lookup finishes.
     */
    private QuizHomeFragment fragment;
    private String mActiveProfileId, mActiveGroupId, mPluginId;
    private GroupPlugin mGroupPlugin;
    private Disposable mGroupPluginDisposable;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_quiz_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mActiveProfileId = intent.getStringExtra(PROFILE_ID);
        mActiveGroupId = intent.getStringExtra(GROUP_ID);
        mPluginId = intent.getStringExtra(PLUGIN_ID);
        mGroupPlugin = intent.getParcelableExtra(GROUP_PARCEL);

        // enable action bar home
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A plugin passed in the intent skips the cache lookup and shows the fragment straight
        // away.
        if (mGroupPlugin == null) {
            searchAndProceedAsyncGroupPlugin();
        } else {
            initHomeFragment();
        }

        // The notification open status is reported only when the activity was launched with a
        // notification id.
        String notificationId = getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (notificationId != null) {
            NotificationUtility.sendNotificationOpenStatusIfAvailable(this, notificationId, true);
        }
    }

    private void initHomeFragment() {

        // Reuses a fragment already registered under "nav_home", for example after recreation, so
        // that replace does not stack a second copy.
        QuizHomeFragment fragmentInCache = (QuizHomeFragment) getSupportFragmentManager().findFragmentByTag("nav_home");
        if (fragmentInCache == null) {
            fragment = QuizHomeFragment.newInstance(mActiveProfileId, mActiveGroupId, mPluginId, mGroupPlugin);
        } else {
            fragment = fragmentInCache;
        }

        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw when
        // this runs from the asynchronous lookup after the activity state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_quiz_base, fragment, "nav_home")
                .commitAllowingStateLoss();
    }

    /**
     * Reads the cached plugin JSON on a computation thread, then shows the fragment on the main
     * thread.
     */
    private void searchAndProceedAsyncGroupPlugin() {
        mGroupPluginDisposable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                String groupPluginJson = SharedPref.getGroupPluginCache(QuizHomeActivity.this, mActiveProfileId, mActiveGroupId);

                if (groupPluginJson == null) {
                    // The message text doubles as a marker: the error consumer below matches on
                    // exactly this string, so both must change together.
                    throw new Exception("Group Cache is null");
                }

                // mGroupPlugin is written on the background thread and read on the main thread
                // only after completion is delivered there.
                mGroupPlugin = GroupHelper.searchGroupPlugin(groupPluginJson, mActiveProfileId, mActiveGroupId, mPluginId);

            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        initHomeFragment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if ("Group Cache is null".equals(e.getMessage())) {
                            // Cache missing: fetch the group plugins silently; the first callback
                            // closes the activity, and the second reruns this search so the cache
                            // is read again.
                            ServerInterface.silentGroupPluginCall(QuizHomeActivity.this, mActiveProfileId, mActiveGroupId, new GenericMethodCallback() {
                                @Override
                                public void run(Object... data) {
                                    finish();
                                }
                            }, new GenericMethodCallback() {
                                @Override
                                public void run(Object... data) {
                                    searchAndProceedAsyncGroupPlugin();
                                }
                            });
                        } else {
                            // Any other error during the lookup closes the activity.
                            finish();
                        }
                    }
                });
    }


    /**
     * May return null while the asynchronous plugin lookup has not finished.
     */
    public QuizHomeFragment getQuizNavigationFragment() {
        return fragment;
    }

    @Override
    protected void onDestroy() {
        // Null when the plugin came in the intent; otherwise disposing stops a pending lookup from
        // calling back into a destroyed activity.
        if (mGroupPluginDisposable != null) {
            mGroupPluginDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // treat the up arrow like back
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Looks in the home fragment's child container for the fragment currently shown there; it
        // is used only if it is a QuizWebViewFragment.
        Fragment shown = this.fragment == null ? null
                : this.fragment.getChildFragmentManager().findFragmentById(R.id.content_quiz);
        QuizWebViewFragment fragment = shown instanceof QuizWebViewFragment ? (QuizWebViewFragment) shown : null;

        if (fragment != null) {
            // might have overridden custom back. Call that.
            if (fragment.customBack()) {
                return;
            }
        }

        if (this.fragment != null) {
            if (!this.fragment.onBackPressed()) {
                // Super back if the fragment returned false (meaning there is nothing to go back to.)
                this.fragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The child back stack is cleared before the activity's own back handling runs.
                super.onBackPressed();
            }
        } else {
            // fragment not found
            super.onBackPressed();
        }


    }
}
