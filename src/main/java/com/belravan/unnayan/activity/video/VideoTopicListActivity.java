/*
 * Lists the topic videos of one chapter. From the chapter list it gets the plugin and the user's
 * video registration; from a share link or notification it gets only ids and first runs the
 * identifier, register and initiate chain. Tapping a topic plays the chapter's videos from that
 * topic in VideoWatchActivity. Admins add topics with the button and edit them with a long press.
 */
package com.belravan.unnayan.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.adapter.VideoAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.video.Tutorials;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.NotificationUtility;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import icepick.State;

import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * onRefresh is the single entry point for loading. It is called from creation, swipe, the refresh
 * button, a successful join and a successful add or edit. It picks between the join sheet, the
 * registration chain and a plain topic fetch.
 */
public class VideoTopicListActivity extends BaseActivity implements VideoAdapter.ClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys used by the factories below. NOTIFICATION_ID_OPENING is read in onCreate
     * but is not written by these factories.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String GROUP_PARCEL = "group_parcel";
    public static final String KEY_CHAPTER = "key_chapter";
    public static final String KEY_USER_DETAIL = "key_user_details";
    public static final String GROUP_CODE = "GROUP_CODE";
    public static final String KEY_IS_GROUP_MEMBER = "KEY_IS_GROUP_MEMBER";
    public static final String KEY_IS_DIRECT = "key_is_direct";
    public static final String GENERIC_GROUP = "GENERIC_GROUP";
    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";

    /**
     * One request code serves both adding and editing a topic. A RESULT_OK reply reloads the list.
     */
    private static final int REQUEST_ADD_EDIT_TOPIC = 7001;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view_video_tuts)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar_quiz_topic)
    ProgressBar loader;
    @BindView(R.id.imageView_no_content)
    ImageView imageNoContent;
    @BindView(R.id.textView_no_content)
    TextView textNoContent;
    @BindView(R.id.button_refresh_content)
    Button buttonRefresh;
    @BindView(R.id.add_new_tutorial)
    FloatingActionButton addNewTutorialButton;

    @State
    String mProfileId;
    @State
    String mGroupId;
    @State
    String mPluginId;
    @State
    String mIdentifier;
    @State
    String mGroupCode;
    /**
     * Defaults to true, and so does the intent read. An intent from the plugin-list factory, which
     * never sets the flag, is therefore treated as coming from a member.
     */
    @State
    boolean isGroupMember = true;
    @State
    boolean isDirect;
    @State
    GroupPlugin mGroupPlugin;
    @State
    Tutorials.DataEntity.ItemsEntity mChapter;
    /**
     * A null value means the identifier, register and initiate chain must run before topics can
     * load. A token refresh clears it to force that chain again.
     */
    @State
    VideoRegister userBundle;
    @State
    GroupGenericData genericGroup;

    private VideoAdapter adapter;

    /**
     * From the chapter list of a plugin, with the user's video registration.
     */
    public static Intent newInstance(Context context, GroupPlugin groupPlugin, Tutorials.DataEntity.ItemsEntity chapter,
                                     VideoRegister userBundle) {
        // The ids are taken from the plugin itself. No group code, membership flag or group data
        // is set, so the membership flag falls back to true and isDirect to false.
        Intent intent = new Intent(context, VideoTopicListActivity.class);
        intent.putExtra(PROFILE_ID, groupPlugin.getProfileId());
        intent.putExtra(GROUP_ID, groupPlugin.getGroupId());
        intent.putExtra(PLUGIN_ID, groupPlugin.getId());
        intent.putExtra(GROUP_PARCEL, groupPlugin);
        intent.putExtra(KEY_CHAPTER, chapter);
        intent.putExtra(KEY_USER_DETAIL, userBundle);
        return intent;
    }

    /**
     * From a shared chapter: only ids; isDirect marks a screen opened from outside the plugin.
     */
    public static Intent newInstance(Context context, String profileId, String groupId, String pluginId,
                                     Tutorials.DataEntity.ItemsEntity chapter, String groupCode,
                                     boolean isGroupMember, boolean isDirect) {
        // Delegates with null group data, so the join sheet gets a null genericGroup for screens
        // opened this way.
        return newInstance(context, profileId, groupId, pluginId, chapter, groupCode, isGroupMember, isDirect, null);
    }

    /**
     * From a notification, which also carries the group's data for the join sheet.
     */
    public static Intent newInstance(Context context, String profileId, String groupId, String pluginId,
                                     Tutorials.DataEntity.ItemsEntity chapter, String groupCode,
                                     boolean isGroupMember, boolean isDirect, GroupGenericData groupGenericData) {
        Intent intent = new Intent(context, VideoTopicListActivity.class);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(PLUGIN_ID, pluginId);
        intent.putExtra(KEY_CHAPTER, chapter);
        intent.putExtra(GROUP_CODE, groupCode);
        intent.putExtra(KEY_IS_GROUP_MEMBER, isGroupMember);
        intent.putExtra(KEY_IS_DIRECT, isDirect);
        intent.putExtra(GENERIC_GROUP, groupGenericData);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
        // With saved state the intent is not read again. Values changed since launch, such as
        // userBundle after registration or isGroupMember after a join, are therefore not reset to
        // the intent's values.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        mProfileId = intent.getStringExtra(PROFILE_ID);
        mGroupId = intent.getStringExtra(GROUP_ID);
        mPluginId = intent.getStringExtra(PLUGIN_ID);
        // The plugin and the registration are null when the screen is opened through the id-only
        // factories.
        mGroupPlugin = intent.getParcelableExtra(GROUP_PARCEL);
        mChapter = intent.getParcelableExtra(KEY_CHAPTER);
        userBundle = intent.getParcelableExtra(KEY_USER_DETAIL);
        mGroupCode = intent.getStringExtra(GROUP_CODE);
        isGroupMember = intent.getBooleanExtra(KEY_IS_GROUP_MEMBER, true);
        isDirect = intent.getBooleanExtra(KEY_IS_DIRECT, false);
        genericGroup = intent.getParcelableExtra(GENERIC_GROUP);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_video_topic_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before anything below touches them.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is null when the chapter or its inner chapter is missing.
            getSupportActionBar().setTitle(getChapterName());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, and getTopics fills it through swapData.
        adapter = new VideoAdapter(null, this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Visibility is decided once, at creation, from the cached member type. A change of role
        // shows only after the activity is recreated.
        addNewTutorialButton.setVisibility(isAdmin() ? View.VISIBLE : View.GONE);
        addNewTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs the registration and a chapter id. A tap before the chain has
                // produced them does nothing.
                if (userBundle == null || mChapter == null || mChapter.getChapter() == null) return;
                startActivityForResult(VideoAddEditActivity.getCreateIntent(VideoTopicListActivity.this, userBundle,
                        mChapter.getChapter().getId(), mPluginId), REQUEST_ADD_EDIT_TOPIC);
            }
        });

        // The first load runs on every onCreate, including after recreation.
        onRefresh();

        String notificationId = getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (notificationId != null) {
            // Runs only when the screen was opened with a notification id.
            NotificationUtility.sendNotificationOpenStatusIfAvailable(this, notificationId, true);
        }
    }

    private String getChapterName() {
        return mChapter != null && mChapter.getChapter() != null ? mChapter.getChapter().getName() : null;
    }

    private boolean isAdmin() {
        // Compares the member type cached for this profile and group with the admin value.
        return SharedPref.getGroupMemberType(this, mProfileId, mGroupId) == Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue();
    }

    @Override
    public void onRefresh() {
        // Example: a shared link with isGroupMember false opens the join sheet without the loader.
        // After a successful join the flag becomes true and this runs again. With userBundle still
        // null it starts fetchPluginIdentifier, and after that the chain ends in getTopics.
        hideEmptyState();
        if (!isGroupMember) {
            openJoinGroupSheet();
            return;
        }
        loader.setVisibility(View.VISIBLE);
        if (userBundle == null) {
            fetchPluginIdentifier();
        } else {
            getTopics();
        }
    }

    /**
     * A user who is not a member joins the group first; the topics load once the join succeeds.
     */
    private void openJoinGroupSheet() {
        // Joining or already being subscribed sets the flag and retries. A failed join shows the
        // empty state. A paid group or showcase hands over to the given intent and closes this
        // screen.
        JoinGroupBottomSheet.openSheet(getSupportFragmentManager(), mProfileId, genericGroup, new JoinGroupCallback() {
            @Override
            public void onGroupJoined(Group group, String message, JSONObject jsonObject) {
                isGroupMember = true;
                onRefresh();
            }

            @Override
            public void onGroupJoinFailed(String json, String code, String message) {
                showEmptyState(getString(R.string.video_join_group_to_see_videos));
            }

            @Override
            public void onAlreadySubscribed(Intent intent, Group group, JSONObject jsonObject) {
                isGroupMember = true;
                onRefresh();
            }

            @Override
            public void onPaidGroupBuyNeeded(Intent intent) {
                startActivity(intent);
                finish();
            }

            @Override
            public void onShowCaseViewNeedsToOpen(Intent intent) {
                startActivity(intent);
                finish();
            }
        });
    }

    private void fetchPluginIdentifier() {
        // The result is posted to the main thread before it touches views. On failure the second
        // argument is the message shown in the empty state.
        ServerInterface.fetchPluginIdentifierFromSeverOrCache(this, mPluginId, mProfileId, mGroupId,
                new OnCallbackMethodListener() {
                    @Override
                    public void run(Boolean success, final String identifier) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // The identifier is stored before registering, because both
                                    // the register and initiate calls send it.
                                    mIdentifier = identifier;
                                    registerUserForVideo();
                                } else {
                                    showEmptyState(identifier);
                                }
                            }
                        });
                    }
                });
    }

    private void registerUserForVideo() {
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(this, Belravan.getVideoServer().registerUserForVideo(accessToken, mIdentifier, "8999"),
                new Listener() {
                    @Override
                    public void onSuccess(Response response) {
                        // The body is cast without checking. A null body or missing data is
                        // handled at the top of initiateUser.
                        userBundle = (VideoRegister) response.body();
                        initiateUser();
                    }
                });
    }

    private void initiateUser() {
        // The initiate call needs the server id, group id and user id from the registration data.
        if (userBundle == null || userBundle.getData() == null) {
            showEmptyState(getString(R.string.generic_failed_message));
            return;
        }
        VideoRegister.DataEntity data = userBundle.getData();
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(this, Belravan.getVideoServer().initiateUserForVideo(accessToken, mIdentifier,
                data.getSrvId(), data.getGid(), data.getId()), new Listener() {
            @Override
            public void onSuccess(Response response) {
                VideoRegister initiated = (VideoRegister) response.body();
                if (initiated == null || initiated.getData() == null) {
                    showEmptyState(getString(R.string.generic_failed_message));
                    return;
                }
                // Only the access token from the initiate reply is copied into the existing
                // registration. getTopics then sends it as the video token alongside the app
                // token.
                userBundle.getData().setAccessToken(initiated.getData().getAccessToken());
                getTopics();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                // 350 and 399 are the subscription-required and subscription-expired replies.
                if (e.getError().getHttpCode() == 350) {
                    showEmptyState(getString(R.string.user_video_subscription_required));
                } else if (e.getError().getHttpCode() == 399) {
                    showEmptyState(getString(R.string.user_video_subscription_expired));
                } else {
                    // Other codes fall back to the Listener default, which shows the generic
                    // failure message.
                    super.onFailedCustom(e);
                }
            }
        });
    }

    private void getTopics() {
        // The chapter id is required for the topic request.
        if (mChapter == null || mChapter.getChapter() == null) {
            showEmptyState(getString(R.string.generic_failed_message));
            return;
        }
        // Reached from onRefresh only when userBundle is set, and from initiateUser after its data
        // was checked.
        VideoRegister.DataEntity data = userBundle.getData();
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(this, Belravan.getVideoServer().getVideoTopics(accessToken, data.getAccessToken(),
                data.getGid(), data.getId(), mChapter.getChapter().getId(), mPluginId), new Listener() {
            @Override
            public void onSuccess(Response response) {
                // Success ends both the loader and the swipe indicator. An empty reply shows the
                // empty state over a cleared list.
                loader.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                adapter.swapData((VideoTopics) response.body());
                if (adapter.getItemCount() == 0) {
                    showEmptyState(getString(R.string.video_no_topics));
                }
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                // HTTP 900 marks an empty result, not a failure.
                if (e.getError().getHttpCode() == 900) {
                    // The list is cleared so that earlier topics do not stay visible under the
                    // empty message.
                    adapter.swapData((VideoTopics) null);
                    showEmptyState(getString(R.string.video_no_topics));
                } else {
                    super.onFailedCustom(e);
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, View v) {
        // The whole adapter list is copied and cast to topics, so the player gets every topic plus
        // the tapped index. For example, tapping the third of five rows sends five topics with
        // current position 2.
        if (position < 0 || position >= adapter.getVideoTut().size()) return;
        ArrayList<VideoTopics.DataEntity.TopicsEntity> topics = new ArrayList<>();
        for (Object item : adapter.getVideoTut()) {
            topics.add((VideoTopics.DataEntity.TopicsEntity) item);
        }
        Intent intent = new Intent(this, VideoWatchActivity.class);
        intent.putParcelableArrayListExtra(VideoWatchActivity.KEY_VIDEOS_PARCEL, topics);
        intent.putExtra(VideoWatchActivity.KEY_VIDEOS_CURRENT_POS, position);
        intent.putExtra(VideoWatchActivity.KEY_USER_PARCEL, userBundle);
        intent.putExtra(VideoWatchActivity.GROUP_PARCEL, mGroupPlugin);
        intent.putExtra(VideoWatchActivity.PLUGIN_ID, mPluginId);
        intent.putExtra(VideoWatchActivity.PROFILE_ID, mProfileId);
        intent.putExtra(VideoWatchActivity.GROUP_ID, mGroupId);
        intent.putExtra(VideoWatchActivity.KEY_IS_DIRECT, isDirect);
        intent.putExtra(VideoWatchActivity.CHAPTER_NAME, getChapterName());
        // Membership, group code and group data are forwarded so the player starts with the same
        // context as this screen.
        intent.putExtra(VideoWatchActivity.KEY_IS_GROUP_ALREADY_JOINED, isGroupMember);
        intent.putExtra(VideoWatchActivity.GROUP_CODE, mGroupCode);
        intent.putExtra(VideoWatchActivity.GENERIC_GROUP, genericGroup);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, View v) {
        // Editing is limited to admins with a registration. Any other long press is ignored.
        if (!isAdmin() || userBundle == null) return;
        if (position < 0 || position >= adapter.getVideoTut().size()) return;
        VideoTopics.DataEntity.TopicsEntity topic = (VideoTopics.DataEntity.TopicsEntity) adapter.getVideoTut().get(position);
        startActivityForResult(VideoAddEditActivity.getEditIntent(this, userBundle, topic, mPluginId), REQUEST_ADD_EDIT_TOPIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list as it is.
        if (requestCode == REQUEST_ADD_EDIT_TOPIC && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Ends both loading indicators and shows the message with a retry button. The list itself is
     * not cleared here, so earlier rows stay unless the caller swapped them out first.
     */
    private void showEmptyState(String message) {
        loader.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        imageNoContent.setVisibility(View.VISIBLE);
        textNoContent.setVisibility(View.VISIBLE);
        textNoContent.setText(message);
        buttonRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Runs at the start of each refresh. The loader is handled separately by the branch that
     * follows.
     */
    private void hideEmptyState() {
        imageNoContent.setVisibility(View.GONE);
        textNoContent.setVisibility(View.GONE);
        buttonRefresh.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared failure handling: a refreshed token restarts the chain, any failure ends in the empty
     * state with its reason.
     */
    private abstract class Listener implements ServerCallListener {
        /**
         * A refreshed token makes the cached registration unusable, so it is dropped and the whole
         * chain restarts. The loader stays visible meanwhile.
         */
        @Override
        public void onTokenRefreshed() {
            userBundle = null;
            fetchPluginIdentifier();
        }

        @Override
        public void onGenericFailure(GenericException ge) {
            showEmptyState(ge.getMessage());
        }

        /**
         * Subclasses override this for specific codes and call it for everything else.
         */
        @Override
        public void onFailedCustom(GeneralException ge) {
            showEmptyState(getString(R.string.generic_failed_message));
        }

        @Override
        public void onNoNetworkFound() {
            showEmptyState(getString(R.string.no_internet_found_longer));
        }

        /**
         * Special successes are ignored on this screen.
         */
        @Override
        public void onSpecialSuccess(String data) {
        }
    }
}
