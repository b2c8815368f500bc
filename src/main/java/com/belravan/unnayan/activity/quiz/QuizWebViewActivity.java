/*
 * Hosts QuizWebViewFragment for a quiz test, after making sure the user has joined the group and
 * the matching group plugin is known. The three static builders pack their arguments into one
 * Bundle under the "quiz-bundle" extra. onCreate reads that bundle to choose a path: show the join
 * sheet, resolve the plugin from cache or server, or show the fragment at once. Plugin resolution
 * writes the found GroupPlugin back into that same bundle under GROUP_PARCEL before
 * showWebViewFragment builds the fragment from it, so the lookup must finish first. Back presses
 * go to the fragment first and then return the test state as the activity result.
 */
package com.belravan.unnayan.activity.quiz;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet;
import com.belravan.unnayan.helper.group.GroupHelper;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.NotificationUtility;
import com.google.android.material.appbar.AppBarLayout;

import icepick.State;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizWebViewActivity extends BaseActivity {

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    /**
     * Kept across recreation by the Icepick injector and handed to the join sheet; onCreate also
     * reassigns it from the intent bundle each time it runs.
     */
    @State
    GroupGenericData genericGroup;

    public static final String KEY_MODE = "mode___";
    public static final String KEY_CATEGORY = "key_category";
    public static final String KEY_TEST = "key_test";
    public static final String KEY_IDENTIFIER = "key_identifier";
    public static final String KEY_USER_DETAIL = "key_user_details";
    /**
     * Read with a default of true, so among these builders only newInstanceGroupMightNotJoined can
     * take the first branch in onCreate.
     */
    public static final String KEY_IS_GROUP_ALREADY_JOINED = "KEY_IS_GROUP_ALREADY_JOINED";
    /**
     * When this entry is present, onCreate shows the fragment directly; when it is absent, the
     * plugin is looked up and then stored under this key.
     */
    public static final String GROUP_PARCEL = "group_parcel";
    public static final String GENERIC_GROUP = "GENERIC_GROUP";
    public static final String GROUP_CODE = "GROUP_CODE";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    /**
     * Read as a top-level intent extra, not from the quiz bundle, and none of the builders here
     * set it.
     */
    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";

    /**
     * Null until showWebViewFragment runs; while it is null, onBackPressed falls back to the
     * default behaviour.
     */
    private QuizWebViewFragment webViewFragment;
    private String groupId;
    private String profileId;

    /**
     * Passes the plugin under GROUP_PARCEL and leaves the joined flag unset, so it defaults to
     * true; with a non-null groupPlugin, onCreate skips straight to the fragment.
     */
    public static Intent newInstance(final Context context,
                                     final String profileId,
                                     final String group_id,
                                     final String identifier,
                                     final int mode,
                                     final QuizCategoryEntity category,
                                     final QuizTest.TestDataEntity.TestsEntity testsEntity,
                                     final VideoRegister videoRegister,
                                     final String pluginId,
                                     GroupPlugin groupPlugin) {
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(PLUGIN_ID, pluginId);
        bundle.putString(GROUP_ID, group_id);
        bundle.putString(KEY_IDENTIFIER, identifier);

        bundle.putInt(KEY_MODE, mode);
        bundle.putParcelable(KEY_CATEGORY, category);
        bundle.putParcelable(KEY_TEST, testsEntity);
        bundle.putParcelable(KEY_USER_DETAIL, videoRegister);
        bundle.putParcelable(GROUP_PARCEL, groupPlugin);

        Intent intent = new Intent(context, QuizWebViewActivity.class);
        intent.putExtra("quiz-bundle", bundle);
        return intent;
    }

    /**
     * The identifier is stored as PLUGIN_ID, not KEY_IDENTIFIER, and no GROUP_PARCEL is passed, so
     * onCreate always checks membership and resolves the plugin before showing the test.
     */
    public static Intent newInstanceForCourse(final Context context,
                                              final String profileId,
                                              final String group_id,
                                              final String identifier,
                                              final int mode,
                                              final QuizTest.TestDataEntity.TestsEntity testsEntity) {
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(PLUGIN_ID, identifier);
        bundle.putString(GROUP_ID, group_id);
        bundle.putInt(KEY_MODE, mode);
        bundle.putParcelable(KEY_TEST, testsEntity);
        Intent intent = new Intent(context, QuizWebViewActivity.class);
        intent.putExtra("quiz-bundle", bundle);
        return intent;
    }

    /**
     * The only builder that sets the joined flag and GENERIC_GROUP; with isGroupAlreadyJoined
     * false, onCreate opens the join sheet, which uses the generic group data.
     */
    public static Intent newInstanceGroupMightNotJoined(Context context,
                                                        String profileId,
                                                        String group_id,
                                                        String pluginId,
                                                        int mode,
                                                        QuizTest.TestDataEntity.TestsEntity testsEntity,
                                                        boolean isGroupAlreadyJoined,
                                                        String group_code,
                                                        GroupGenericData groupGenericData) {
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(PLUGIN_ID, pluginId);
        bundle.putString(GROUP_ID, group_id);
        bundle.putString(GROUP_CODE, group_code);
        bundle.putInt(KEY_MODE, mode);
        bundle.putParcelable(GENERIC_GROUP, groupGenericData);
        bundle.putBoolean(KEY_IS_GROUP_ALREADY_JOINED, isGroupAlreadyJoined);
        bundle.putParcelable(KEY_TEST, testsEntity);
        Intent intent = new Intent(context, QuizWebViewActivity.class);
        intent.putExtra("quiz-bundle", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Every builder here sets this extra, and onCreate reads from it without a null check.
        Bundle args = getIntent().getBundleExtra("quiz-bundle");
        boolean isGroupAlreadyJoined = args.getBoolean(KEY_IS_GROUP_ALREADY_JOINED,true);
        GroupPlugin groupPlugin = args.getParcelable(GROUP_PARCEL);
        profileId = args.getString(PROFILE_ID);
        groupId = args.getString(GROUP_ID);
        String pluginId = args.getString(PLUGIN_ID);
        genericGroup = args.getParcelable(GENERIC_GROUP);


        // Example: a joined flag of true, no GROUP_PARCEL and a locally found group lead to
        // handleGroupPluginNullCase; the same case without a local group opens the join sheet.
        if (!isGroupAlreadyJoined) {
            showGroupJoiningDialog(profileId, groupId,pluginId);
        } else if (groupPlugin == null) {
            Group alreadyJoinedGroup = GroupHelper.checkIfGroupIsAlreadyJoined(this, groupId, profileId);
            if (alreadyJoinedGroup == null) showGroupJoiningDialog(profileId, groupId,pluginId);
            else handleGroupPluginNullCase(profileId, groupId,pluginId);
        } else {
            showWebViewFragment();
        }
        // The notification open status is sent whichever branch was taken, including while joining
        // or the plugin lookup is still pending.
        String notifId = getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (notifId != null) {
            NotificationUtility.sendNotificationOpenStatusIfAvailable(this, notifId, true);
        }

    }

    /**
     * Reads the cached plugin JSON on a computation thread and resolves the plugin from it, then
     * shows the fragment on the main thread. A missing cache is signalled with a fixed message. On
     * that error the plugins are fetched from the server, and the second callback runs this method
     * again to re-read the cache. The first callback, and any other error, shows the error dialog.
     */
    private void handleGroupPluginNullCase(String profileId, String groupId,String pluginId) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                String grpCacheData = SharedPref.getGroupPluginCache(QuizWebViewActivity.this, profileId, groupId);
                // This message must match the string compared in the error consumer; otherwise a
                // cache miss would be shown as an error instead of starting the server fetch.
                if (grpCacheData == null) throw new Exception("Group Cache is null");
                searchAndSetGroupPlugin(grpCacheData, profileId, groupId,pluginId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread because of observeOn, which the fragment
                        // transaction and the app bar changes need.
                        showWebViewFragment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // getMessage() may be null for other throwables, so the constant is the
                        // receiver of this comparison.
                        if (!"Group Cache is null".equals(throwable.getMessage())) {
                            showError(throwable.getMessage());
                            return;
                        }
                        ServerInterface.silentGroupPluginCall(QuizWebViewActivity.this, profileId, groupId, new GenericMethodCallback() {
                            @Override
                            public void run(Object... args) {
                                // The throwable here is the cache-miss exception, so this dialog
                                // shows its fixed message.
                                showError(throwable.getMessage());
                            }
                        }, new GenericMethodCallback() {
                            @Override
                            public void run(Object... args) {
                                handleGroupPluginNullCase(profileId, groupId,pluginId);
                            }
                        });
                    }
                });
    }

    /**
     * Pressing OK opens the group chat for the group stored under the activity's profileId and
     * groupId fields; this activity itself is not finished.
     */
    private void showError(String errorMessage) {
        Belravan.showErrorDialog(this, getString(R.string.error_dialog_default_title), errorMessage, getString(R.string.ok), null, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                Group myGroup = SharedPref.getSpecificGroup(QuizWebViewActivity.this, profileId, groupId);
                Intent grpIntent = GroupChatActivityNew.getIntent(QuizWebViewActivity.this, profileId, myGroup);
                startActivity(grpIntent);
            }
        });
    }

    /**
     * Both joined and already-subscribed responses carry the plugin list under "gpldata". Each
     * resolves the plugin from it and shows the fragment, or shows the error dialog if the key is
     * missing or the plugin is not found. Show-case and paid-group responses start the returned
     * intent and finish this activity.
     */
    private void showGroupJoiningDialog(String profileId, String groupId,String pluginId) {
        JoinGroupBottomSheet.openSheet(getSupportFragmentManager(), profileId, genericGroup, new JoinGroupCallback() {
            @Override
            public void onGroupJoined(Group group, String responseMessage, JSONObject responseObject) {
                String gplData = null;
                try {
                    // Example: a response without "gpldata" throws JSONException here, so the
                    // dialog appears and the fragment is never shown.
                    gplData = responseObject.getString("gpldata");
                } catch (JSONException e) {
                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }
                try {
                    searchAndSetGroupPlugin(gplData, profileId, groupId,pluginId);
                } catch (Exception e) {
                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }
                showWebViewFragment();
            }

            @Override
            public void onAlreadySubscribed(Intent nextIntent, Group group, JSONObject responseObject) {
                String gplData = null;
                try {
                    gplData = responseObject.getString("gpldata");
                } catch (JSONException e) {
                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }
                try {
                    searchAndSetGroupPlugin(gplData, profileId, groupId,pluginId);
                } catch (Exception e) {
                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }
                showWebViewFragment();
            }

            @Override
            public void onShowCaseViewNeedsToOpen(Intent nextIntent) {
                startActivity(nextIntent);
                finish();
            }

            @Override
            public void onGroupJoinFailed(String title, String body, String responseBody) {

            }

            @Override
            public void onPaidGroupBuyNeeded(Intent gotoPaidOverview) {
                startActivity(gotoPaidOverview);
                finish();
            }
        });
    }

    /**
     * Validates the JSON, parses the plugin list and scans it for the requested id, throwing when
     * any step yields nothing; on success the plugin is stored in the quiz bundle. Example:
     * plugins with ids "a" and "b" and a pluginId of "b" store plugin "b" under GROUP_PARCEL. If
     * several plugins share the id, the last one wins, since the loop does not stop early.
     */
    private void searchAndSetGroupPlugin(String gplData, String profileId, String groupId,String pluginId) throws Exception {

        if (GroupChatActivityNew.parseGPLData(gplData) == null) {
            throw new Exception("GPL data is null");
        }
        ArrayList<GroupPlugin> pluginList = GroupChatActivityNew.parsePluginListJSON(profileId, groupId, gplData);
        if (pluginList == null) throw new Exception("No group plugin is available");
        GroupPlugin targetedPlugin = null;
        for (GroupPlugin groupPlugin : pluginList) {
            if (groupPlugin.getId().equals(pluginId)) targetedPlugin = groupPlugin;
        }
        if (targetedPlugin == null) throw new Exception("Could not find group plugin");
        // Storing the plugin in the intent's quiz bundle is what lets showWebViewFragment hand it
        // to the fragment; with no bundle the method returns without error.
        Bundle args = getIntent().getBundleExtra("quiz-bundle");
        if (args == null) return;
        args.putParcelable(GROUP_PARCEL, targetedPlugin);
    }

    /**
     * Reuses a fragment found by tag, so after recreation the existing one is kept; otherwise it
     * builds a new one from the quiz bundle. commitAllowingStateLoss lets this run from the
     * asynchronous join or cache callbacks even after the activity state has been saved.
     */
    private void showWebViewFragment() {
        invalidateOptionsMenu();
        webViewFragment =
                (QuizWebViewFragment) getSupportFragmentManager().findFragmentByTag("webViewFragment");

        if (webViewFragment == null) {
            webViewFragment = QuizWebViewFragment.newInstance(getIntent().getBundleExtra("quiz-bundle"));
        }

        //set up actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //no elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An animator registered for the empty state set matches every state, so the app bar
            // stays at zero elevation whatever state it enters.
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        } else {
            ViewCompat.setElevation(appBarLayout, 0);
        }

        // Replace rather than add, so repeated calls leave a single fragment under the tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_base, webViewFragment, "webViewFragment").commitAllowingStateLoss();
    }

    @Override
    public int getLayout() {
        // Inflate activity_fragment_container as the main layout for this activity
        return R.layout.activity_fragment_container;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up button goes through onBackPressed so that the same result is set.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the fragment the first chance, and customBack returning true consumes the press.
     * Otherwise the test state and the course quiz are returned, as RESULT_OK if the test was ever
     * submitted and RESULT_CANCELED if not. For example, an unsubmitted test yields
     * RESULT_CANCELED with its test_state. With no fragment yet, the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (webViewFragment != null) {
            if (!webViewFragment.customBack()) {
                int test_state = webViewFragment.getTestState();
                QuizTest.TestDataEntity.TestsEntity test = webViewFragment.getTest();
                // Without a test no result is set, and the activity closes with the default
                // result.
                if (test == null) {
                    super.onBackPressed();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("test_state", test_state);
                data.putExtra("quiz", test.getCourseQuiz());
                if (webViewFragment.isTestEverSubmitted()) {
                    setResult(Activity.RESULT_OK, data);
                } else {
                    setResult(Activity.RESULT_CANCELED, data);
                }
            } else return;
        }
        super.onBackPressed();
    }
}
