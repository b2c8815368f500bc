/*
 * Shows a group reached through a shared deep link and lets the current profile join it or open
 * it. doSomethingBeforeInflatingLayout reads the saved profile and the DeepLinkData extra, and for
 * a type 2 link whose code is already joined it jumps straight to the group. Otherwise onCreate
 * calls fetchGroupNameAndPhoto, which loads the group details, stores them in mDeepLinkData and
 * fills the views. The join button calls joinGroupOnServer; on success it caches the group, may
 * send a paid group to a showcase or package screen, may create a home-screen shortcut, and ends
 * in openExistingGroup. That method may first load plugin data, then moveToProperWithDeepLink
 * starts a stack of activities chosen by the link type, while the active flag from onStart and
 * onStop decides whether late error dialogs are shown.
 */
package com.belravan.unnayan.activity.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.PaidGroupShowcaseView;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.helper.group.GroupHelper;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPluginPackage;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.PopUpResponse;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.deeplink.ShareData;
import com.belravan.unnayan.model.groups.GroupBase;
import com.belravan.unnayan.model.groups.GroupBaseData;
import com.belravan.unnayan.model.video.VideoTopics;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The layout comes from getLayout, and the view fields below are bound by ButterKnife in onCreate,
 * so none of them can be read before that bind call.
 */
public class DeepJoinGroupActivity extends BaseActivity {
    public static final String TAG = "DeepJoinGroupActivity";
    /**
     * Clicks on this button go to onJoinGroupButtonClick, which does nothing until the group
     * details have been fetched.
     */
    @BindView(R.id.joinGroupButton)
    Button joinGroup;
    @BindView(R.id.joinGroupToolbar)
    Toolbar mToolbar;
    @BindView(R.id.textiew_join_group_code)
    TextView mGroupCodeTextView;
    @BindView(R.id.textView_join_description)
    TextView mGroupDescTextView;
    @BindView(R.id.textView_join_group_name)
    TextView mGroupNameTextView;
    @BindView(R.id.join_group)
    NestedScrollView baseLayout;
    /**
     * Built lazily on the first fetch and reused when the fetch is retried. onDestroy dismisses it
     * and sets it to null, so every server callback checks for null before dismissing it.
     */
    @Nullable
    private MaterialDialog fetchGroupDialog;
    /**
     * Read from the "KEY_DEEP_LINK_DATA" extra only when a current profile exists, otherwise it
     * stays null. A successful fetch adds the group base data, and both the join button and the
     * stacked navigation in moveToProperWithDeepLink depend on that data.
     */
    @Nullable
    private DeepLinkData mDeepLinkData;

    /**
     * Extra key under which the joining profile id is passed to PaidGroupShowcaseView.
     */
    public static String PROFILE_ID = "profile_id";
    /**
     * Id of the current saved profile. It stays null when no profile is found, and it is sent as
     * p_id in the join request.
     */
    String mJoinerProfileId;
    String account_id=null;
    /**
     * Set to false once a join request is sent, and set back to true on back press and on the
     * retries-exceeded and other error responses.
     */
    boolean joinGroupRequestCheck = true;
    /**
     * True between onStart and onStop. Server callbacks can arrive after the screen is stopped, so
     * the error dialogs check this flag before showing.
     */
    boolean active;
    /**
     * Set only in doSomethingBeforeInflatingLayout when the linked group is already joined, and
     * onCreate reads it to skip the details fetch.
     */
    private boolean openedExistingGroup;
    /**
     * Assigned in the shortcut branch of joinGroupOnServer so the image load target stays
     * referenced until one of its callbacks runs.
     */
    private Target shortcutTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // A null transformation method turns off the button's default all-caps text, so the label
        // shows exactly as written in resources.
        joinGroup.setTransformationMethod(null);
        setSupportActionBar(mToolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_cancel_vector);
        // setSupportActionBar has just installed the toolbar, so the action bar is not null here;
        // the cancel icon replaces the usual up arrow.
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // Window.setStatusBarColor exists only from API 21, and it needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Fetching details would show the join screen for a group that is already being opened.
        // The check relies on the pre-inflate hook having run during super.onCreate.
        if (!openedExistingGroup)
            fetchGroupNameAndPhoto();

    }

    /**
     * Opens a group the profile already belongs to. If the group has plugins enabled but nothing
     * is cached for this profile and group, it first fetches plugin data behind a progress dialog;
     * in every other case it navigates at once through moveToProperWithDeepLink.
     */
    private void openExistingGroup(Context mContext, Group mGroup) {
        if (SharedPref.getIsGroupPluginEnabled(mContext, mGroup.getId())) {
            // A null cache means the plugin data for this profile and group has not been loaded
            // yet.
            if (SharedPref.getGroupPluginCache(mContext, mJoinerProfileId, mGroup.getId()) == null) {
                final MaterialDialog dialog = Belravan.showProgressDialog(((Activity) mContext),
                        mContext.getResources().getString(R.string.setting_up_plugins_title),
                        mContext.getResources().getString(R.string.setting_up_plugins_body));
                // The first callback logs a load failure and the second is the success path, but
                // both dismiss the dialog and continue. Navigation therefore happens whether or
                // not the plugin data loaded.
                ServerInterface.silentGroupPluginCall(mContext, mJoinerProfileId,
                        mGroup.getId(), new GenericMethodCallback() {
                            @Override
                            public void run(Object... args) {
                                (((Activity) mContext)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                                CustomLog.getInstance().d(TAG, "Failed to load G_PL for opening group");
                                moveToProperWithDeepLink(mContext, mGroup);
                            }
                        }, new GenericMethodCallback() {
                            @Override
                            public void run(Object... args) {
                                (((Activity) mContext)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                                moveToProperWithDeepLink(mContext, mGroup);
                            }
                        });

            } else {
                moveToProperWithDeepLink(mContext, mGroup);
            }
        } else {
            moveToProperWithDeepLink(mContext, mGroup);
        }
    }

    /**
     * With no group base data, for example when the group was found as already joined before any
     * fetch, it starts a single chat intent that carries the deep link data. Otherwise it builds a
     * back stack: GroupActivityMain as the root, the group chat, then the screens for the link
     * type. startActivities shows the last intent and leaves the earlier ones beneath it.
     */
    private void moveToProperWithDeepLink(Context mContext, Group mGroup) {
        if (mDeepLinkData == null || mDeepLinkData.getGroupBaseData() == null) {
            mContext.startActivity(getGroupChatActivity(mGroup));
            finish();
        } else {
            GroupBaseData dataValue = mDeepLinkData.getGroupBaseData();
            int type = mDeepLinkData.getType();
            ArrayList<Intent> intentList = new ArrayList<>();
            // Only the root intent carries CLEAR_TOP and NEW_TASK, so the stack starts from a
            // single main screen; the intents added after it have no flags.
            Intent intentPrevious = new Intent(this, GroupActivityMain.class);
            intentPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intentList.add(intentPrevious);
            intentList.add(getGroupChatActivitySimple(mGroup));
            Intent pIntent;
            // Types 1 and 2 add nothing, so the user lands on the group chat with the main screen
            // behind it.
            switch (type) {
                case 2:
                case 1:
                    break;
                // The chapter intent is built first but added after the plugin intent, because the
                // list order is the stack order: plugin, then chapter, then the specific quiz on
                // top. Back presses walk down that order.
                case 3:
                    Intent quizChapterIntent = GroupHelper.getSubIntentForQuizChapter(this, dataValue, mGroup, mJoinerProfileId);
                    pIntent = GroupHelper.getIntentForQuizPlugin(this, dataValue, mGroup, mJoinerProfileId);
                    if (pIntent != null)
                        intentList.add(pIntent);
                    if (quizChapterIntent != null)
                        intentList.add(quizChapterIntent);

                    Intent specificQuizIntent = GroupHelper.getIntentForSpecificQuiz(this, dataValue, mGroup, mJoinerProfileId);
                    intentList.add(specificQuizIntent);
                    break;
                // Video link: plugin screen, then the chapter taken from the shared video and
                // tagged with the plugin id when share data has a video, then the specific video
                // when GroupHelper returns one.
                case 4:
                    pIntent = GroupHelper.getIntentForVideoPlugin(this, dataValue, mGroup, mJoinerProfileId);
                    intentList.add(pIntent);
                    ShareData shareData = dataValue.getShareData();
                    if (shareData != null) {
                        VideoTopics.DataEntity.TopicsEntity video = shareData.getVideo();
                        if (video != null) {
                            intentList.add(GroupHelper.getSubIntentForVideoChapter(this, video, mGroup, mJoinerProfileId, dataValue.getPluginId()));
                        }
                    }
                    Intent intent = GroupHelper.getIntentForSpecificVideo(this, dataValue, mGroup, mJoinerProfileId);
                    if (intent != null) {
                        intentList.add(intent);
                    }
                    break;
                // Type 5 adds only the course intent above the chat.
                case 5:
                    intentList.add(GroupHelper.getIntentForCourse(this, dataValue, mGroup, mJoinerProfileId));
                    break;
                // Example for type 6, traced through this branch: the list becomes
                // [GroupActivityMain, chat, quiz plugin if not null, quiz chapter], and the user
                // sees the quiz chapter first.
                case 6:
                    pIntent = GroupHelper.getIntentForQuizPlugin(this, dataValue, mGroup, mJoinerProfileId);
                    if (pIntent != null)
                        intentList.add(pIntent);
                    Intent quizIntent = GroupHelper.getIntentForQuizChapter(this, dataValue, mGroup, mJoinerProfileId);
                    intentList.add(quizIntent);
                    break;
                // Type 7 stacks the video plugin and then the video chapter. A type outside 1 to 7
                // matches no case and opens the chat with the main screen behind it.
                case 7:
                    intentList.add(GroupHelper.getIntentForVideoPlugin(this, dataValue, mGroup, mJoinerProfileId));
                    Intent videoChapterIntent = GroupHelper.getIntentForVideoChapter(this, dataValue, mGroup, mJoinerProfileId);
                    intentList.add(videoChapterIntent);
                    break;
            }
            Intent[] intentArray = intentList.toArray(new Intent[intentList.size()]);
            mContext.startActivities(intentArray);
            // Finishing removes this join screen so Back from the new stack does not return to it.
            finish();
        }


    }

    /**
     * Used inside the stacked launch, where the root intent already carries the task flags.
     */
    private Intent getGroupChatActivitySimple(Group mGroup) {
        return GroupChatActivityNew.getIntentWithoutFlags(this, mJoinerProfileId, mGroup, true, false);
    }

    /**
     * Used when the chat is launched alone, and it forwards the deep link data to the chat screen.
     */
    private Intent getGroupChatActivity(Group mGroup) {
        return GroupChatActivityNew.getIntent(this, mJoinerProfileId, mGroup, true, false, mDeepLinkData);
    }

    /**
     * Runs before the layout exists, so it must not touch any bound view. It resolves the current
     * profile from the saved account id. With no profile, both mJoinerProfileId and mDeepLinkData
     * stay null, the fetch returns early and the join button ignores clicks.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
        // get profile ID from saved profile
        account_id = SharedPref.getAccountId(this);
        Profile profile = SharedPref.getParsedProfileById(this, account_id, SharedPref.getCurrentProfile(this));
        if (profile != null) {
            mJoinerProfileId = profile.getId();
            mDeepLinkData = getIntent().getParcelableExtra("KEY_DEEP_LINK_DATA");
            // For type 2 the data id is looked up as a group code among the profile's joined
            // groups. Other types are only checked after the server returns the group code.
            if (mDeepLinkData != null && mDeepLinkData.getType() == 2) {
                Group group = GroupHelper
                        .checkIfGroupCodeIsAlreadyJoined(this, mDeepLinkData.getDataId(), mJoinerProfileId);
                if (group != null) {
                    // Set before navigating so that onCreate skips the details fetch.
                    openedExistingGroup = true;
                    openExistingGroup(this, group);
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    /**
     * Back does not call super; it only resets the request flag and finishes.
     */
    @Override
    public void onBackPressed() {
        joinGroupRequestCheck = true;
        finish();

    }

    /**
     * The toolbar's home button, shown as a cancel icon, behaves exactly like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the linked group's details. The header set depends on whether the app is debuggable,
     * and the link type chooses a path resource. Type 2 passes the data id in the first id slot
     * and every other type passes it in the second. Success fills the screen, or opens the group
     * when it is already joined.
     */
    private void fetchGroupNameAndPhoto() {
        // Without deep link data there is nothing to fetch, so the screen stays empty.
        if (mDeepLinkData == null)
            return;

        // Reusing one dialog keeps retries from stacking several progress dialogs.
        if (fetchGroupDialog == null) {
            fetchGroupDialog = Belravan.buildProgressDialogWithFinishActivity(this, "Loading", "Please wait");
        }
        fetchGroupDialog.show();
        Call<GroupBase> call = null;

        // If application is debuggable then add debug headers
        boolean isAppDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // FLAG_DEBUGGABLE is set in the application flags when the manifest marks the app
        // debuggable, and that choice selects one of the two header sets below.
        Map<String, String> headers = new HashMap<>();
        if (isAppDebuggable) {
            headers.put("x-app-id", "YOUR_DEBUG_APP_ID");
            headers.put("x-app-vrsn", "7.2.000");
            headers.put("x-app-sec", "YOUR_DEBUG_APP_SECRET");
        } else {
            headers.put("x-app-id", "YOUR_RELEASE_APP_ID");
            headers.put("x-app-vrsn", "7.4");
            headers.put("x-app-sec", "YOUR_RELEASE_APP_SECRET");
        }
        if (mDeepLinkData.getType() == 2) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_FROM_LINK);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, mDeepLinkData.getDataId(), null);
        } else if (mDeepLinkData.getType() == 1) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_FROM_LINK);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, null, mDeepLinkData.getDataId());
        } else if (mDeepLinkData.getType() == 3) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_QUIZ);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, null, mDeepLinkData.getDataId());
        } else if (mDeepLinkData.getType() == 4) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_VIDEO);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, null, mDeepLinkData.getDataId());
        } else if (mDeepLinkData.getType() == 5) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_COURSE);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, null, mDeepLinkData.getDataId());
        } else if (mDeepLinkData.getType() == 6) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_QUIZ_CHAPTER);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, null, mDeepLinkData.getDataId());
        } else if (mDeepLinkData.getType() == 7) {
            String deeplink = getString(R.string.GROUP_SHARE_DETAIL_VIDEO_CHAPTER);
            call = Belravan.getServer().groupDetailsShareLink(deeplink, headers, null, mDeepLinkData.getDataId());
        }
        // ServerInterface reports the result through one of the listener methods below. Every
        // branch except onSpecialSuccess dismisses the progress dialog itself.
        ServerInterface.doServerCall(this, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // An empty body closes the dialog and leaves the screen with no details. The join
                // button then stays inert because the group base data was never stored.
                GroupBase mGroupBase = (GroupBase) response.body();
                if (mGroupBase == null) {
                    if (fetchGroupDialog != null) {
                        fetchGroupDialog.dismiss();
                    }
                    return;
                }
                // The code assumes the response carries data and a group once the body is not
                // null.
                String groupName = mGroupBase.getData().getGroup().getName();
                String groupCode = mGroupBase.getData().getGroup().getCode();
                String groupDesc = mGroupBase.getData().getGroup().getDesc();
                // Storing the base data here enables the join button and the stacked navigation in
                // moveToProperWithDeepLink.
                mDeepLinkData.setGroupBaseData(mGroupBase.getData());
                // The group code is only known now for types other than 2, so membership is
                // checked again using the code the server returned.
                Group group = GroupHelper.checkIfGroupCodeIsAlreadyJoined(DeepJoinGroupActivity.this,
                        groupCode, mJoinerProfileId);
                if (group != null) {
                    openExistingGroup(DeepJoinGroupActivity.this, group);
                    if (fetchGroupDialog != null) {
                        fetchGroupDialog.dismiss();
                    }
                    return;
                }
                // The views are filled only for groups not yet joined.
                mGroupNameTextView.setText(groupName);
                mGroupCodeTextView.setText(String.format(Locale.getDefault(), "Group Code: %s", groupCode));
                // Types 1 and 2 show the group's own description, or a fallback text when it is
                // null or empty. The other types format a type-specific resource with the linked
                // item's data name.
                if (mDeepLinkData.getType() == 2 || mDeepLinkData.getType() == 1) {
                    if (groupDesc != null && !groupDesc.isEmpty()) {
                        mGroupDescTextView.setText(groupDesc);
                    } else {
                        mGroupDescTextView.setText(R.string.deep_link_no_desc);
                    }
                } else if (mDeepLinkData.getType() == 5) {
                    mGroupDescTextView.setText
                            (String.format(getString(R.string.course_join_deep_link), mDeepLinkData.getGroupBaseData().getDataName()));

                } else if (mDeepLinkData.getType() == 4) {
                    mGroupDescTextView.setText
                            (String.format(getString(R.string.video_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));

                } else if (mDeepLinkData.getType() == 3) {
                    mGroupDescTextView.setText
                            (String.format(getString(R.string.quiz_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));

                } else if (mDeepLinkData.getType() == 7) {
                    mGroupDescTextView.setText
                            (String.format(getString(R.string.video_chapter_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));

                } else if (mDeepLinkData.getType() == 6) {
                    mGroupDescTextView.setText
                            (String.format(getString(R.string.quiz_chapter_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));
                }


                String imageUrl;
                imageUrl = mGroupBase.getData().getGroup().getGpic();
                // With no picture URL the image view keeps whatever the layout gives it. Glide
                // shows the placeholder while loading and crops the result to a circle.
                if (imageUrl != null) {
                    ImageView mDeepSignCircleImageView = (ImageView) findViewById(R.id.imageView_deep_sign_group);
                    GlideApp.with(DeepJoinGroupActivity.this)
                            .load(imageUrl)
                            .placeholder(R.drawable.ic_cr_group_new)
                            .circleCrop()
                            .into(mDeepSignCircleImageView);
                }
                if (fetchGroupDialog != null) {
                    fetchGroupDialog.dismiss();
                }
                // Paid groups block direct links to content of types 3, 4, 6 and 7, while group
                // links and course links are not blocked here. OK and cancel both clear the saved
                // deep group code and go to GroupActivityMain.
                if ((((mDeepLinkData.getType() == 4 || mDeepLinkData.getType() == 3 || mDeepLinkData.getType() == 6 || mDeepLinkData.getType() == 7)) &&
                        mDeepLinkData.getGroupBaseData().isPaid())) {
                    Belravan.showErrorDialog(DeepJoinGroupActivity.this, "Error",
                            getString(R.string.restricted_content_deep_link, groupCode),
                            "OK", null, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    SharedPref.removeDeepGroupCode(DeepJoinGroupActivity.this);
                                    Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    SharedPref.removeDeepGroupCode(DeepJoinGroupActivity.this);
                                    Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                }
            }

            // Only logs the message; no navigation or dialog change happens here.
            @Override
            public void onSpecialSuccess(String specialSuccess) {
                Log.d(TAG, "onSpecialSuccess: " + specialSuccess);
            }

            // Any custom failure shows a generic message. OK and dismissal both send the user to
            // GroupActivityMain and close this screen.
            @Override
            public void onFailedCustom(GeneralException e) {
                if (fetchGroupDialog != null) {
                    fetchGroupDialog.dismiss();
                }
                Log.d(TAG, "onFailedCustom: " + e.getMessage());
                Belravan.showErrorDialog(DeepJoinGroupActivity.this, getString(R.string.generic_error_popup_title), getString(R.string.generic_failed_message), "OK", null, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            // After a token refresh the whole fetch runs again, which shows the same reused
            // dialog.
            @Override
            public void onTokenRefreshed() {
                if (fetchGroupDialog != null) {
                    fetchGroupDialog.dismiss();
                }
                fetchGroupNameAndPhoto();
            }

            // Shows the exception's own message. Like the other failures, both OK and cancel exit
            // to GroupActivityMain.
            @Override
            public void onGenericFailure(GenericException e) {
                Log.d(TAG, "onGenericFailure: " + e.getMessage());
                if (fetchGroupDialog != null) {
                    fetchGroupDialog.dismiss();
                }
                Belravan.showErrorDialog(DeepJoinGroupActivity.this, "Error", e.getMessage(), "OK", null, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            // Retry runs the fetch again, while Close or dismissing the dialog leaves for
            // GroupActivityMain.
            @Override
            public void onNoNetworkFound() {
                if (fetchGroupDialog != null) {
                    fetchGroupDialog.dismiss();
                }
                Belravan.showErrorDialog(DeepJoinGroupActivity.this, "Error", "Internet not available", "Retry", "Close", new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        fetchGroupNameAndPhoto();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Sends the join request for profile pid and group_code on a new OkHttp client, with timeouts
     * read from integer resources. The response is handled off the main thread, and UI work is
     * posted back with runOnUiThread. A 498 response refreshes the token and calls this method
     * again with the same arguments.
     */
    public void joinGroupOnServer(final String pid, final String group_code) {
        final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a network only a snackbar is shown, and no loading dialog is opened.
        if (!Belravan.isNetworkAvailable(cm)) {
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
            return;
        }
        // The write timeout reuses the read-timeout resource.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String server = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String version = getString(R.string.API_VERSION);
        String path = getString(R.string.JOIN_GROUP_FULL_GPL);

        // The ah field is the SHA-512 hash of the saved account id.
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getApplicationContext());
        // The format joins protocol, "://", host, ":", port and the path with nothing between port
        // and path, so the path resource must start with a slash.
        String url = String.format("%s://%s:%s%s", protocol, server, port, path);

        // values are quoted and escaped as JSON strings; null values become "null"
        RequestBody body_request = RequestBody.create(jsonType, String.format("{" +
                        "\"code\":%s" +
                        ",\"p_id\":%s," +
                        "\"tokn\":%s," +
                        "\"ah\":%s," +
                        "\"rf_link\":%s" +
                        "}",
                JSONObject.quote(String.valueOf(group_code)),
                JSONObject.quote(String.valueOf(pid)),
                JSONObject.quote(String.valueOf(token)),
                JSONObject.quote(String.valueOf(ah)),
                JSONObject.quote(String.valueOf(mDeepLinkData == null ? null : mDeepLinkData.getBaseLink()))));


        Request request = new Request.Builder()
                .url(url)
                .post(body_request)
                .build();

        // Closes the keyboard and opens the loading dialog. This dialog instance is captured by
        // every callback below and dismissed by them.
        final MaterialDialog dialog = showLoadingNotification();

        // enqueue runs the request asynchronously, and its callbacks arrive on an OkHttp worker
        // thread, not the UI thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            // Connection or IO failure: the dialog is dismissed, and the default error is shown
            // only while the screen is started.
            @Override
            public void onFailure(okhttp3.Call call, IOException exception) {
                Log.e(TAG, "exception", exception);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (active)
                            showDefaultErrorDialog(dialog);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The response body can be read only once, so it is kept as a string for parsing
                // and for the error logs.
                String responsePayload = response.body().string();
                try {
                    // The body is parsed before the status is checked, so a body that is not JSON
                    // lands in the JSONException handler and shows the default error.
                    final JSONObject json = new JSONObject(responsePayload);
                    if (response.isSuccessful()) {
                        // A successful response must contain a data object, or a JSONException
                        // leads to the default error.
                        final JSONObject data = json.getJSONObject("data");
                        try {
                            Gson gson = new Gson();
                            // Popup data is optional. Any exception while reading or storing it is
                            // swallowed so the join continues.
                            PopUpResponse.PopUpData popUpData = gson.fromJson(data.getString("Popup"), PopUpResponse.PopUpData.class);
                            SharedPref.setPopUpWindow(getApplicationContext(), popUpData.get_id(), popUpData.getGid(), popUpData.getFrequency());

                            // The popup is wrapped as a successful PopUpResponse and cached as
                            // JSON under the popup id, after its id, gid and frequency were
                            // stored.
                            PopUpResponse pResponse = new PopUpResponse();
                            pResponse.setPopupData(popUpData);
                            pResponse.setSuccess(true);
                            String popUp = gson.toJson(pResponse, PopUpResponse.class);
                            SharedPref.setPopUpWindowCache(getApplicationContext(), popUpData.get_id(), popUp);
                        } catch (Exception ex) {
                        }
                        // The raw group JSON is kept as a string because the local group cache
                        // below stores it in that form.
                        String groupJSON = data.getJSONObject("Group").toString();
                        final Group myGroup = Group.fromJson(groupJSON);
                        // A missing GroupMember object or type key throws JSONException, and that
                        // ends in the default error dialog.
                        Integer groupMemberType = data.getJSONObject("GroupMember").getInt("type");
                        // An unparsable group is turned into a JSONException so it takes the same
                        // error path.
                        if (myGroup == null) {
                            Log.e(TAG, "I got an un-parsable JSON from the server!");
                            throw new JSONException("Group could not be parsed");
                        }

                        String groupId = data.getJSONObject("Group").getString("_id");

                        // check is group plugin enabled ?
                        if (!groupId.isEmpty()) {
                            // The plugin flag is stored only for a non-empty id and defaults to
                            // false when "plgn" is absent. openExistingGroup reads it later.
                            SharedPref.setIsGroupPluginEnabled(DeepJoinGroupActivity.this, groupId, data.getJSONObject("Group").optBoolean("plgn", false));
                        }

                        // set group member type
                        SharedPref.setGroupMemberType(DeepJoinGroupActivity.this, mJoinerProfileId, myGroup.getId(), groupMemberType);

                        // update local group cache
                        SharedPref.addGroup(DeepJoinGroupActivity.this, mJoinerProfileId, groupJSON, true);

                        // cache group profile picture
                        SharedPref.setGroupPictureUrl(DeepJoinGroupActivity.this, myGroup.getId(), data.getJSONObject("Group").optString("gpic", ""));

                        // Without plugins the loading dialog can close now. With plugins it stays
                        // open until the shortcut or navigation branch below dismisses it.
                        if (!SharedPref.getIsGroupPluginEnabled(DeepJoinGroupActivity.this, groupId))
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });


                        // extract plugin package info if exists
                        try {
                            // Paid flow runs only when "ispaid" is true and "packs" is non-empty.
                            // Any exception inside this block is swallowed and falls through to
                            // the shortcut and open path.
                            if (data.optBoolean("ispaid",false)) {
                                final JSONArray packages = data.getJSONArray("packs");
                                if (packages.length() > 0) {

                                    JSONObject ds_group = data.getJSONObject("Group");

                                    // getString throws when showcase_url is missing, which
                                    // abandons the paid flow through the swallowed exception.
                                    String showcaseUrl = ds_group.getString("showcase_url");

                                    // When v_subr is true the profile is treated as subscribed, so
                                    // the group opens as main screen plus chat and the paid
                                    // screens are skipped.
                                    boolean isAlreadyInGroup = data.optBoolean("v_subr", false);

                                    if (isAlreadyInGroup) {
                                        final ArrayList<Intent> intentList = new ArrayList<>();
                                        Intent intent = new Intent(DeepJoinGroupActivity.this, GroupActivityMain.class);
                                        intentList.add(intent);
                                        intent = GroupChatActivityNew.getIntent(DeepJoinGroupActivity.this, mJoinerProfileId,
                                                myGroup, true, false);
                                        intentList.add(intent);
                                        Intent[] intentArray = intentList.toArray(new Intent[intentList.size()]);
                                        startActivities(intentArray);
                                        finish();
                                        return;

                                    } else {
                                        // The group is recorded as not yet subscribed together
                                        // with its showcase URL before the purchase screens open.
                                        PaidGroupSubscriptionManager.setCurrentSubscription(DeepJoinGroupActivity.this, mJoinerProfileId,
                                                groupId, showcaseUrl,
                                                PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);

                                        PaidGroup paidGroup = new PaidGroup();

                                        // The first package supplies the plugin id used for the
                                        // PaidGroup.
                                        JSONObject obj = (JSONObject) packages.get(0);


                                        ArrayList<String> promoUrls = new ArrayList<String>();
                                        JSONArray promoArray = ds_group.getJSONArray("promo_url");
                                        for (int i = 0; i < promoArray.length(); i++)
                                            promoUrls.add(promoArray.getString(i));

                                        // One GroupPluginPackage is created per entry, keeping the
                                        // server's order; a missing field in any entry throws and
                                        // leaves the paid flow.
                                        GroupPluginPackage[] groupPluginPackages = new GroupPluginPackage[packages.length()];
                                        for (int i = 0; i < packages.length(); i++) {
                                            JSONObject object = packages.getJSONObject(i);
                                            // forAccounts is true only when "acc" is present and
                                            // reads as "2". Example: "acc":"2" gives true, while
                                            // an absent key or "1" gives false.
                                            Boolean forAccounts = object.has("acc") && object.getString("acc").contentEquals("2");
                                            groupPluginPackages[i] = new GroupPluginPackage(
                                                    object.getString("_id"),
                                                    object.getString("package_name"),
                                                    object.getString("package_desc"),
                                                    object.getString("package_price"),
                                                    object.getString("duration_unit"),
                                                    object.getString("duration_base"),
                                                    forAccounts
                                            );

                                        }

                                        paidGroup.setId(obj.getString("plugin_id"));
                                        paidGroup.setPromoUrls(promoUrls.toArray(new String[promoUrls.size()]));
                                        paidGroup.setGroupId(ds_group.getString("_id"));
                                        paidGroup.setGroupPluginPackages(groupPluginPackages);
                                        paidGroup.setProfileId(mJoinerProfileId);
                                        paidGroup.setGroupId(groupId);
                                        // Only the presence of the CC_DC key matters, not its
                                        // value.
                                        paidGroup.setCcDcDisabled(data.has("CC_DC"));
                                        paidGroup.setGroup(myGroup);


                                        // A non-empty showcase URL opens the showcase first with
                                        // NEXT_STEP_CONTINUE; an empty one goes straight to
                                        // package selection.
                                        if (!showcaseUrl.isEmpty()) {
                                            Intent intent = new Intent(DeepJoinGroupActivity.this, PaidGroupShowcaseView.class);
                                            intent.putExtra("showcase_url", showcaseUrl);
                                            intent.putExtra("group_name", ds_group.getString("name"));
                                            intent.putExtra(PROFILE_ID, mJoinerProfileId);
                                            intent.putExtra("group_plugin", paidGroup);
                                            intent.putExtra("group_id", ds_group.getString("_id"));
                                            intent.putExtra("next_step", PaidGroupShowcaseView.NEXT_STEP_CONTINUE);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(DeepJoinGroupActivity.this, PluginPackageSelectActivity.class);
                                            intent.putExtra("group_plugin", paidGroup);
                                            startActivity(intent);
                                            finish();
                                        }
                                        // Returning here skips the shortcut and open-group steps,
                                        // which the paid screens take over.
                                        return;
                                    }

                                }
                            }
                        } catch (Exception e) {
                        }


                        // does this group need a home screen shortcut?
                        boolean createIntentForShortcut = data.getJSONObject("Group").optBoolean("i_shrtct", false);
                        // The picture URL read next comes from the cache written a few lines above
                        // from "gpic", which defaults to an empty string.
                        if (createIntentForShortcut) {
                            // fetch cached group profile picture
                            final String imageUrl = SharedPref.getGroupPictureUrl(DeepJoinGroupActivity.this, groupId);
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                // fetch group icon and create shortcut
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Picasso must be started on the main thread. Picasso
                                        // holds the Target only weakly, so a field keeps it
                                        // alive until a callback runs.
                                        Picasso.with(DeepJoinGroupActivity.this).load(imageUrl).into(shortcutTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // The shortcut helper gets its own mutable copy of
                                                // the bitmap instead of the one the image loader
                                                // returned.
                                                Bitmap icon = bitmap.copy(bitmap.getConfig(), true);

                                                // After the shortcut is created the group opens
                                                // through the same path as an existing group.
                                                Helper.createGroupShortcutIcon(DeepJoinGroupActivity.this, myGroup, mJoinerProfileId, icon);
                                                dialog.dismiss();
                                                openExistingGroup(DeepJoinGroupActivity.this, myGroup);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                // A failed image load still creates a shortcut, with
                                                // a null icon, and still opens the group.
                                                Helper.createGroupShortcutIcon(DeepJoinGroupActivity.this, myGroup, mJoinerProfileId, null);
                                                dialog.dismiss();
                                                openExistingGroup(DeepJoinGroupActivity.this, myGroup);
                                            }

                                            // Nothing to do while loading, because the loading
                                            // dialog is already showing.
                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        });
                                    }
                                });
                            } else {
                                // create a generic shortcut and start next activity
                                Helper.createGroupShortcutIcon(DeepJoinGroupActivity.this, myGroup, mJoinerProfileId, null);
                                // The shortcut is created on the worker thread, then dismissing
                                // and navigating are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        openExistingGroup(DeepJoinGroupActivity.this, myGroup);
                                    }
                                });
                            }
                        } else {
                            // no shortcut... start next activity
                            runOnUiThread(new Runnable() {
                                // Without a shortcut the group opens directly on the UI thread.
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    openExistingGroup(DeepJoinGroupActivity.this, myGroup);
                                }
                            });
                        }
                    } else {
                        // 498: access token expired, refresh it and retry
                        if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                            // The dialog is closed first because the retried joinGroupOnServer
                            // opens a new loading dialog of its own.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            // Once a new access token is obtained, the same join is sent again
                            // with the original profile id and group code.
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    joinGroupOnServer(pid, group_code);
                                }
                            }, DeepJoinGroupActivity.this);
                        } else if (response.code() == HTTPStatusCodes.RETRIES_EXCEEDED) {
                            // Retries exceeded shows the limit message without checking whether
                            // the screen is still started.
                            joinGroupRequestCheck = true;
                            runOnUiThread(new Runnable() {
                                              public void run() {
                                                  showErrorDialog(dialog, getString(R.string.limit_exceeded), getString(R.string.limit_exceeded_body));
                                              }
                                          }
                            );
                        } else {
                            // Any other error status reads the "code" field from the body. If that
                            // field is missing, getInt throws JSONException and the default error
                            // is shown instead.
                            joinGroupRequestCheck = true;
                            Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + responsePayload);
                            // Unknown group codes and invalid parameters share one message.
                            if (json.getInt("code") == ErrorConstants.GROUP_CODE_NOT_FOUND.intValue() || json.getInt("code") == ErrorConstants.INVALID_PARAMETERS.intValue()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(DeepJoinGroupActivity.this, "Error", "Uh ho...The group code you entered is invalid.", "Ok", null, null);
                                    }
                                });
                            } else if (json.getInt("code") == ErrorConstants.PROFILE_ALREADY_A_MEMBER.intValue()) {
                                // Already being a member shows only a snackbar and leaves the user
                                // on this screen.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorSnackBar(DeepJoinGroupActivity.this, "You are already a member of this group!");
                                    }
                                });
                            } else if (response.code() == HTTPStatusCodes.BANNED_GROUP_MEMBER) {
                                // The banned case is checked by HTTP status, and only after
                                // neither body code matched.
                                DeepJoinGroupActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (active)
                                            showBannedErrorDialog(dialog);
                                    }
                                });
                            } else {
                                DeepJoinGroupActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (active)
                                            showDefaultErrorDialog(dialog);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException exception) {
                    // Parse failures log the headers and raw body before showing the default
                    // error.
                    Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + responsePayload);
                    Log.e(TAG, "exception", exception);

                    DeepJoinGroupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (active)
                                showDefaultErrorDialog(dialog);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null stops later callbacks from using a dialog whose activity is
        // gone.
        if (fetchGroupDialog != null) {
            fetchGroupDialog.dismiss();
            fetchGroupDialog = null;
        }
    }

    /**
     * Hides any soft keyboard attached to this window, using the group code view only to get the
     * window token.
     */
    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mGroupCodeTextView.getWindowToken(), 0);

    }

    /**
     * Closes the keyboard before the progress dialog appears; callers own the returned dialog and
     * must dismiss it.
     */
    public MaterialDialog showLoadingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(
                this,
                this.getString(R.string.standard_loading_dialog_title),
                this.getString(R.string.standard_loading_dialog_text)
        );
    }


    /**
     * The loading dialog is always dismissed, but the error dialog appears only while the screen
     * is started.
     */
    private void showDefaultErrorDialog(MaterialDialog loadingNotification) {
        loadingNotification.dismiss();
        if (active)
            Belravan.showErrorDialog(
                    this,
                    this.getString(R.string.error_dialog_default_title),
                    this.getString(R.string.error_dialog_default_body),
                    this.getString(R.string.error_dialog_button_default_text),
                    null,
                    null);
    }

    /**
     * Same rule as the default error, using the banned-member texts.
     */
    private void showBannedErrorDialog(MaterialDialog loadingNotification) {
        loadingNotification.dismiss();
        if (active)
            Belravan.showErrorDialog(
                    this,
                    this.getString(R.string.banned_error_dialog_title),
                    this.getString(R.string.banned_error_dialog_body),
                    this.getString(R.string.error_dialog_button_default_text),
                    null,
                    null);
    }

    /**
     * Joins using the group code from the fetched details, not the raw link data. Before the fetch
     * succeeds the needed data is null and clicks are ignored.
     */
    @OnClick(R.id.joinGroupButton)
    public void onJoinGroupButtonClick() {
        if (mDeepLinkData == null || mDeepLinkData.getGroupBaseData() == null || mDeepLinkData.getGroupBaseData().getGroup() == null)
            return;
        String groupCode = mDeepLinkData.getGroupBaseData().getGroup().getCode();
        joinGroupOnServer(mJoinerProfileId, groupCode);
        // The flag is cleared only after the request has been handed to OkHttp.
        joinGroupRequestCheck = false;
    }


    /**
     * Activity.onTouchEvent receives only touches that no view consumed, and returning true marks
     * the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This method will close the keyboard on tap anywhere on the screen.
        closeKeyboard();
        return true;
    }

    /**
     * Unlike the default and banned dialogs, this one shows even when the screen is not started.
     */
    private void showErrorDialog(MaterialDialog loadingNotification, String title, String body) {
        loadingNotification.dismiss();
        Belravan.showErrorDialog(
                this,
                title,
                body,
                this.getString(R.string.error_dialog_button_default_text),
                null,
                null);
    }

    /**
     * The layout ButterKnife binds in onCreate; its view ids must match the BindView fields above.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_deep_join_group;
    }
}
