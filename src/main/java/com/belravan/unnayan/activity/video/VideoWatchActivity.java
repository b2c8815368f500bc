/*
 * Plays a list of topic videos one at a time, hosting one VideoWatchFragment per position in a
 * single container and moving on when the fragment reports that a video ended. On first open it
 * reads the list, position, ids and flags from the intent. After recreation the same fields come
 * back from saved state. Before any video is shown, it makes sure the user belongs to the group
 * and that the matching group plugin is known, using a join sheet, cached plugin data or a silent
 * server fetch. When the screen is opened directly, it also asks the server whether the video
 * still exists. Every failure ends in an error dialog whose OK button opens the group chat.
 */
package com.belravan.unnayan.activity.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.VideoWatchFragment;
import com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet;
import com.belravan.unnayan.helper.group.GroupHelper;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;
import com.belravan.unnayan.service.DownloadService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.NotificationUtility;

import icepick.State;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class VideoWatchActivity extends BaseActivity implements VideoWatchFragment.onVideoListener {


    /**
     * These are the intent extra keys read in onCreate on first open. Callers pass the video list,
     * starting index, plugin, ids and flags under them.
     */
    public static final String KEY_VIDEOS_PARCEL = "KEY_VIDEOS_PARCEL";
    public static final String KEY_VIDEOS_CURRENT_POS = "KEY_VIDEOS_CURRENT_POS";
    public static final String KEY_USER_PARCEL = "KEY_USER_PARCEL";
    public static final String GROUP_PARCEL = "group_parcel";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_IS_DIRECT = "key_is_direct";
    public static final String CHAPTER_NAME = "CHAPTER_NAME";
    public static final String KEY_IS_GROUP_ALREADY_JOINED = "KEY_IS_GROUP_ALREADY_JOINED";
    public static final String GROUP_CODE = "GROUP_CODE";
    public static final String GENERIC_GROUP = "GENERIC_GROUP";
    /**
     * Present only when the screen is opened from a notification. Its value is forwarded to
     * NotificationUtility.
     */
    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";

    @State
    ArrayList<VideoTopics.DataEntity.TopicsEntity> topicsEntityList;
    @State
    VideoRegister mUserBundle;
    @State
    int currentPos;
    @State
    String mProfileId, mPluginId, mGroupId, mGroupCode, mTopicName;
    @State
    boolean isGroupAlreadyJoined;

    @State
    GroupPlugin mGroupPlugin;
    @State
    boolean isDirectWindowOpen;
    @State
    long mDownloadedFileID = -1;
    @State
    GroupGenericData genericGroup;


    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstance) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_video_watch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is read only on first creation. After recreation the fields already hold the
        // saved values, including a currentPos that may have moved past the intent's starting
        // index.
        if (savedInstanceState == null) {
            //first open

            topicsEntityList = getIntent().getParcelableArrayListExtra(KEY_VIDEOS_PARCEL);
            // With no position given, playback starts at the first video.
            currentPos = getIntent().getIntExtra(KEY_VIDEOS_CURRENT_POS, 0);
            mUserBundle = getIntent().getParcelableExtra(KEY_USER_PARCEL);
            mGroupPlugin = getIntent().getParcelableExtra(GROUP_PARCEL);
            mPluginId = getIntent().getStringExtra(PLUGIN_ID);
            mProfileId = getIntent().getStringExtra(PROFILE_ID);
            mGroupId = getIntent().getStringExtra(GROUP_ID);
            isDirectWindowOpen = getIntent().getBooleanExtra(KEY_IS_DIRECT, false);
            // Defaults to true, so a caller that says nothing about membership skips the join
            // sheet and goes to the plugin check.
            isGroupAlreadyJoined = getIntent().getBooleanExtra(KEY_IS_GROUP_ALREADY_JOINED, true);
            mGroupCode = getIntent().getStringExtra(GROUP_CODE);
            genericGroup = getIntent().getParcelableExtra(GENERIC_GROUP);
            mTopicName = getIntent().getStringExtra(CHAPTER_NAME);

        }

        // This must come before the next line, which uses the action bar without a null check.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle();

        //check group status
        if (SharedPref.getGroupMemberType(this, mProfileId, mGroupId) == Belravan.GROUP_MEMBER_TYPE.DELETED.intValue()) {

            Belravan.showErrorDialog(this, getString(R.string.error_dialog_default_title), getString(R.string.group_deletion_notice), getString(R.string.ok), null, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    finish();
                }

            });

        // Otherwise there are three routes to the video: join the group first, recover the plugin
        // for a group already joined, or use the plugin passed in.
        } else if (!isGroupAlreadyJoined) {

            openJoinGroupSheet();

        } else {

            if (mGroupPlugin == null) {

                //check if group is already joined silently or not
                Group group = GroupHelper.checkIfGroupIsAlreadyJoined(this, mGroupId, mProfileId);
                if (group == null) {
                    openJoinGroupSheet();
                } else handleGroupPluginNullCase();


            } else {
                //we are good to go but firstly check if video is available
                checkWhetherVideoIsAvailableOnBelravan();
            }

        }


        //if came from notification
        String notifId = getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (notifId != null) {

            NotificationUtility.sendNotificationOpenStatusIfAvailable(this, notifId, true);
        }
    }

    /**
     * Shows the join sheet for genericGroup. The joined and already-subscribed outcomes resolve
     * mPluginId in the returned gpldata and then check the video. The showcase and paid-group
     * outcomes start another screen and close this one.
     */
    private void openJoinGroupSheet() {


        JoinGroupBottomSheet.openSheet(getSupportFragmentManager(), mProfileId, genericGroup, new JoinGroupCallback() {
            @Override
            public void onGroupJoined(Group group, String gplMessage, JSONObject jsonObject) {

                //1. Search for group Plugin and set

                String gpLData = null;

                try {

                    // A response without gpldata has nothing to search for the plugin, so the flow
                    // stops with an error dialog and no video check.
                    gpLData = jsonObject.getString("gpldata");

                } catch (JSONException e) {
                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }

                // A failed plugin lookup shows an error and stops the flow before the availability
                // check below.
                try {

                    searchAndSetGroupPlugin(gpLData);

                } catch (Exception e) {

                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }


                //2. then check the video

                checkWhetherVideoIsAvailableOnBelravan();
            }

            @Override
            public void onGroupJoinFailed(String message, String title, String diaMsg) {

            }

            @Override
            public void onShowCaseViewNeedsToOpen(Intent showCaseIntent) {

                //Open the view this intent
                startActivity(showCaseIntent);
                // Finishing here means no video is shown. The started screen takes over.
                finish();

            }

            @Override
            public void onPaidGroupBuyNeeded(Intent intent) {

                startActivity(intent);
                finish();
            }

            // Follows the same two steps as onGroupJoined, reading the plugin from gpldata and
            // then checking the video.
            @Override
            public void onAlreadySubscribed(Intent activityIntent, Group group, JSONObject jsonObject) {

                //1. Search for group Plugin and set

                String gpLData = null;

                try {

                    gpLData = jsonObject.getString("gpldata");

                } catch (JSONException e) {
                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }

                try {

                    searchAndSetGroupPlugin(gpLData);

                } catch (Exception e) {

                    Log.d(TAG, "onGroupJoined: " + e.getLocalizedMessage());
                    showError(e.getMessage());
                    return;
                }


                //2. then check the video

                checkWhetherVideoIsAvailableOnBelravan();
            }
        });

    }


    /**
     * Looks up the plugin in the cached plugin data off the main thread, then checks the video on
     * the main thread. When the cache is empty, it fetches the plugins silently from the server
     * and calls itself again on success, so the lookup reruns against the cache. Any other
     * failure, such as a plugin id missing from the list, ends in the error dialog.
     */
    private void handleGroupPluginNullCase() {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                String gpldata = SharedPref.getGroupPluginCache(VideoWatchActivity.this, mProfileId, mGroupId);
                // The error handler below compares this exact text to decide on the server fetch,
                // so both strings must stay identical.
                if (gpldata == null) throw new Exception("Group Cache is null");

                searchAndSetGroupPlugin(gpldata);

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {

                        checkWhetherVideoIsAvailableOnBelravan();


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        Log.d(TAG, "accept: " + throwable.getLocalizedMessage());

                        // Errors other than the empty cache come from searchAndSetGroupPlugin and
                        // go straight to the error dialog.
                        if ("Group Cache is null".equals(throwable.getMessage())) {
                            //group cache is null so fetch the group plugins silently

                            ServerInterface.silentGroupPluginCall(VideoWatchActivity.this, mProfileId, mGroupId,
                                    new GenericMethodCallback() {
                                        // When the fetch fails, the dialog shows the cache message
                                        // captured above, not a reason from the server.
                                        @Override
                                        public void run(Object... o) {

                                            //show group error dialog
                                            showError(throwable.getMessage());

                                        }
                                    },

                                    new GenericMethodCallback() {
                                        @Override
                                        public void run(Object... o) {

                                            //success

                                            handleGroupPluginNullCase();
                                        }
                                    });


                        } else {

                            showError(throwable.getMessage());
                        }
                    }
                });

    }

    /**
     * Shows the video at currentPos at once unless the screen was opened directly. In that case
     * the server must first confirm that the video still exists for this group code, chapter and
     * plugin, and a progress dialog is shown meanwhile.
     */
    private void checkWhetherVideoIsAvailableOnBelravan() {

        if (!isDirectWindowOpen) {

            //we are good to go
            replaceVideoFragmentWithPos(currentPos);
        } else {
            //check for video availability first

            final MaterialDialog dialog = Belravan.showProgressDialog(this, getString(R.string.loading), "Checking video availability");
            // currentPos must be a valid index here. This path reads the list directly, without
            // the range check in replaceVideoFragmentWithPos.
            VideoTopics.DataEntity.TopicsEntity topicsEntity = topicsEntityList.get(currentPos);
            String videoId = topicsEntity.getTpc().getId();
            String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());


            ServerInterface.doServerCall(this, Belravan.getVideoServer()
                            .checkVideoAvailability(accessToken, mGroupCode, videoId,
                                    topicsEntity.getTpc().getChapId(), mPluginId)
                    , new ServerCallListener() {
                        @Override
                        public void onSuccess(Response response) {

                            //we are good to go
                            replaceVideoFragmentWithPos(currentPos);
                            dialog.dismiss();


                        }

                        @Override
                        public void onTokenRefreshed() {

                            // After a token refresh the whole check runs again. It opens a new
                            // progress dialog and reads the access token afresh for the retried
                            // request.
                            dialog.dismiss();
                            //recursive loop call
                            checkWhetherVideoIsAvailableOnBelravan();

                        }

                        @Override
                        public void onGenericFailure(GenericException e) {
                            dialog.dismiss();
                            showError(e.getMessage());
                        }

                        @Override
                        public void onFailedCustom(GeneralException e) {
                            dialog.dismiss();
                            // Code 700 carries a server message that is shown as is. Any other
                            // custom failure is reported as the video having been removed.
                            if (e.getError().getHttpCode() == 700) {
                                showError(e.getError().getMessage());
                            } else {

                                showError("This video is deleted from Belravan");
                            }

                        }

                        @Override
                        public void onNoNetworkFound() {

                            dialog.dismiss();
                            showError(getString(R.string.no_internet_found_longer));
                        }

                        @Override
                        public void onSpecialSuccess(String message) {
                            // Only the dialog is closed on this path. No video fragment is added.
                            dialog.dismiss();
                        }

                    });
        }
    }

    /**
     * Every error path ends here. OK opens the group chat for this profile's stored copy of the
     * group. This screen is not finished and stays below it.
     */
    private void showError(String message) {

        Belravan.showErrorDialog(this, getString(R.string.error_dialog_default_title), message, getString(R.string.ok), null, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                //starting group chat activity
                Group groupFetched = SharedPref.getSpecificGroup(VideoWatchActivity.this, mProfileId, mGroupId);
                Intent groupIntent = GroupChatActivityNew.getIntent(VideoWatchActivity.this, mProfileId, groupFetched);
                startActivity(groupIntent);


            }
        });
    }

    /**
     * Parses the plugin list out of gpLData and keeps the plugin whose id equals mPluginId. It
     * throws when the data does not parse, the list is null, or nothing ends up in mGroupPlugin.
     * The field is not reset first, so a plugin already set survives a lookup that finds no match.
     */
    private void searchAndSetGroupPlugin(String gpLData) throws Exception {
        if (GroupChatActivityNew.parseGPLData(gpLData) == null) throw new Exception("GPL data is null");


        ArrayList<GroupPlugin> plugins = GroupChatActivityNew.parsePluginListJSON(mProfileId, mGroupId, gpLData);
        if (plugins == null) throw new Exception("No group plugin is available");

        for (GroupPlugin plugin : plugins) {

            // Later matches overwrite earlier ones. For example, with plugin ids a, b, a and
            // mPluginId a, the loop ends holding the third plugin.
            if (plugin.getId().equals(mPluginId)) {
                mGroupPlugin = plugin;
            }

        }

        if (mGroupPlugin == null) throw new Exception("Could not find group plugin");

    }

    private void setToolbarTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Video");
        }
    }


    /**
     * Replaces the container's content with a fresh fragment for pos, tagged video_frag_ plus the
     * index so onBackPressed can find it by currentPos. An index at or past the end is ignored.
     * The flags tell the fragment which neighbours exist: with three videos, pos 0 is first and
     * pos 2 is last, and a single video sets all three flags.
     */
    private void replaceVideoFragmentWithPos(int pos) {
        String tag = "video_frag_" + pos;

        //check for pos boundaries

        if (pos >= topicsEntityList.size()) return;

        boolean isFirstVideo = false;
        boolean isLastVideo = false;
        boolean isOnlyOneVideo = false;

        if (pos == 0) isFirstVideo = true;
        if (pos == topicsEntityList.size() - 1) isLastVideo = true;
        if (topicsEntityList.size() == 1) isOnlyOneVideo = true;

        VideoWatchFragment videoWatchFragment;
        videoWatchFragment = VideoWatchFragment.newInstance(topicsEntityList.get(pos), mProfileId, mGroupId, mUserBundle, mPluginId, mGroupPlugin, isFirstVideo, isLastVideo, isOnlyOneVideo, mTopicName);
        // Using replace keeps a single video fragment in the container. The commit takes effect
        // asynchronously, not before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_video, videoWatchFragment, tag).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow is routed through onBackPressed, so the fragment gets the same
        // chance to consume it as the back key.
        if (id == android.R.id.home) {

            //go back activity
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        //get current playing video fragment
        String tagFrag = "video_frag_" + currentPos;
        VideoWatchFragment videoWatchFragment = (VideoWatchFragment) getSupportFragmentManager().findFragmentByTag(tagFrag);

        if (videoWatchFragment != null) {

            // When onCustomBack returns true the fragment has handled back and the activity does
            // nothing more. Otherwise both branches below run the default back handling.
            if (!videoWatchFragment.onCustomBack()) {

                if (isDirectWindowOpen) {

                    super.onBackPressed();

                } else {

                    super.onBackPressed();
                }
            }

        } else super.onBackPressed();

    }


    //region Fragment Interface

    @Override
    public void onVideoEnded(boolean next) {

        // next moves one video forward, otherwise one back. The new value stays in currentPos even
        // when no fragment is shown for it.
        if (next) {
            //increase current pos
            currentPos++;
        } else {
            //decrease pos
            currentPos--;
        }

        boolean isOutofBound = false;
        // Only the end of the list is checked. For example, with 3 videos and currentPos 2, next
        // makes it 3: nothing is replaced and the old fragment stays. A later back press then
        // finds no fragment under video_frag_3 and uses the default back handling.
        if (currentPos >= topicsEntityList.size()) {
            isOutofBound = true;
        }


        if (!isOutofBound) replaceVideoFragmentWithPos(currentPos);


    }

    @Override
    public void onVideoMaterialDownload(Uri uri, String filename) {

        // The name always gets a .pdf suffix, so notes is saved as notes.pdf.
        DownloadService.startDownload(this, uri.toString(), filename + ".pdf");

    }

    //endregion
}
