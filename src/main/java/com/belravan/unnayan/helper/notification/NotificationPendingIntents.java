/*
 * Builds the PendingIntents attached to notifications: generic group campaigns, feed answers and
 * replies, and plain feed notifications. For campaign types 12 to 16,
 * createPendingIntentForGeneric picks a case and asks private helpers for the top screen plus
 * optional chapter-list and plugin screens. It then stacks these under the main screen and the
 * group chat with TaskStackBuilder, so Back walks up through the group's content. Join-group and
 * external-link types return early with their own PendingIntents. Most request codes are the hash
 * of the notification id from the model's feed data, and helpers copy campaign fields from
 * GenericNotificationData into extras or into the entities that the target activities' factories
 * accept.
 */
package com.belravan.unnayan.helper.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.feed.FeedAddUpdateActivity;
import com.belravan.unnayan.activity.feed.FeedDetailActivity;
import com.belravan.unnayan.activity.feed.FeedListActivity;
import com.belravan.unnayan.activity.quiz.QuizHomeActivity;
import com.belravan.unnayan.activity.quiz.QuizTestActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewFragment;
import com.belravan.unnayan.activity.video.VideoListActivity;
import com.belravan.unnayan.activity.video.VideoTopicListActivity;
import com.belravan.unnayan.activity.video.VideoWatchActivity;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.feed.AnswerData;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedData;
import com.belravan.unnayan.model.notification.GenericNotificationData;
import com.belravan.unnayan.model.notification.NotificationModel;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.ChapterEntity;
import com.belravan.unnayan.model.video.Tutorials;

import java.util.ArrayList;

public class NotificationPendingIntents {

    /**
     * Only static methods live here, and the private constructor blocks instantiation.
     */
    private NotificationPendingIntents() {
    }

    /**
     * Maps a campaign type code to a PendingIntent. Codes 11 and 17 return their own PendingIntent
     * directly, and 12 to 16 set finalIntent1 and possibly the two intermediate intents. Any other
     * code leaves finalIntent1 null, so the method returns null. Example: type 15 yields the stack
     * main screen, group chat, video list, video chapter list, video player.
     */
    @Nullable
    public static PendingIntent createPendingIntentForGeneric(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, int type, String profileId) {
        Intent finalIntent1 = null;
        Intent intentToOpenChapterList = null;
        Intent intentToOpenPlugin = null;
        Intent rootParentIntent;
        PendingIntent pendingIntent;

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        // This is built before the switch, so every type, including 11 and 17, requires a campaign
        // on the notification data.
        Intent rootIntent = GroupChatActivityNew.getIntentForChatNotification(context, profileId, genericNotificationData.getCampaign().getGroupId());

        switch (type) {

            case 11: // Join group
                return getIntentForJoinGroup(context, notificationModel, genericNotificationData);

            case 12: // Quiz chapter
                // For a quiz chapter, the test list is the top screen, named with the campaign's
                // getDnam value, and the quiz home sits below it.
                finalIntent1 = getIntentForQuizTests(context, notificationModel, genericNotificationData, profileId, false);
                intentToOpenChapterList = getIntentForQuizChapter(context, notificationModel, genericNotificationData, profileId);
                break;

            case 13: // Video chapter
                finalIntent1 = getIntentForVideoChapter(context, notificationModel, genericNotificationData, profileId, false);
                intentToOpenChapterList = getIntentForVideoList(context, notificationModel, genericNotificationData, profileId);
                break;

            case 14: // Specific quiz
                finalIntent1 = getIntentForSpecificQuiz(context, notificationModel, genericNotificationData, profileId);
                // For a single quiz, the test list appears again as a back-stack entry named after
                // the parent. The quiz therefore opens above its category, which opens above the
                // quiz home.
                intentToOpenChapterList = getIntentForQuizTests(context, notificationModel, genericNotificationData, profileId, true);
                intentToOpenPlugin = getIntentForQuizChapter(context, notificationModel, genericNotificationData, profileId);
                break;

            case 15: // Specific video
                finalIntent1 = getIntentForSpecificVideo(context, notificationModel, genericNotificationData, profileId);
                intentToOpenChapterList = getIntentForVideoChapter(context, notificationModel, genericNotificationData, profileId, true);
                intentToOpenPlugin = getIntentForVideoList(context, notificationModel, genericNotificationData, profileId);
                break;

            case 16: // Course
                // A course has no intermediate screens: only the main screen, the chat, and this
                // course chat intent end up on the stack.
                finalIntent1 = getIntentForCourse(context, notificationModel, genericNotificationData, profileId);
                break;

            case 17: // External link
                return getPendingIntentForExternalLink(context, notificationModel, genericNotificationData, profileId);

            default:
                break;
        }

        if (finalIntent1 == null) {
            return null;
        }

        // NEW_TASK allows starting from outside an activity, and CLEAR_TOP with SINGLE_TOP reuses
        // a running instance of the top screen instead of stacking a duplicate.
        finalIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A unique action makes this intent differ under Intent.filterEquals from those of earlier
        // notifications. As a result, the system does not hand back an older PendingIntent
        // carrying stale extras.
        finalIntent1.setAction(Long.toString(System.currentTimeMillis()));

        // Different notification ids get separate request codes, while the same id maps to the
        // same code. Feed data and its notification id must be present here.
        int requestCode = notificationModel.getFeedData().getFeedNotificationId().hashCode();

        rootParentIntent = new Intent(context, GroupActivityMain.class);
        // The order of the addNextIntent calls is the back-stack order: the main screen is the
        // root, and finalIntent1 must be added last so it is the screen shown.
        taskStackBuilder.addNextIntent(rootParentIntent);

        taskStackBuilder.addNextIntent(rootIntent);

        if (intentToOpenPlugin != null) {
            taskStackBuilder.addNextIntent(intentToOpenPlugin);
        }

        if (intentToOpenChapterList != null) {
            taskStackBuilder.addNextIntent(intentToOpenChapterList);
        }

        taskStackBuilder.addNextIntent(finalIntent1);

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating this
        // one, so a copy posted earlier stops working.
        pendingIntent = taskStackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    /**
     * Opens the campaign link through ACTION_VIEW with the main screen beneath it. The
     * notification id is attached to the main-screen intent, the only app screen in this stack.
     */
    private static PendingIntent getPendingIntentForExternalLink(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(genericNotificationData.getCampaign().getCampaignData().getLink()));

        TaskStackBuilder taskStackBuilder;
        PendingIntent pendingIntent;

        int requestCode = notificationModel.getFeedData().getFeedNotificationId().hashCode();

        Intent intent2 = new Intent(context, GroupActivityMain.class);
        intent2.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());

        taskStackBuilder = TaskStackBuilder.create(context).addNextIntent(intent2).addNextIntent(intent);
        pendingIntent = taskStackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    /**
     * Opens the quiz test list for the campaign's quiz chapter. isInBackStack chooses the name:
     * the parent name when the list sits under a specific quiz, and getDnam when it is the top
     * screen. Only the top copy carries notification_id_opening, so exactly one intent in a stack
     * holds the id.
     */
    private static Intent getIntentForQuizTests(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId, boolean isInBackStack) {
        Intent finalIntent1;
        QuizCategoryEntity entity = new QuizCategoryEntity();
        entity.setId(genericNotificationData.getCampaign().getQuizChapterId());

        if (isInBackStack) {
            entity.setName(genericNotificationData.getCampaign().getParentName());
        } else {
            entity.setName(genericNotificationData.getCampaign().getDnam());
        }

        entity.setPluginId(genericNotificationData.getCampaign().getPluginId());
        finalIntent1 = QuizTestActivity.newInstance(context, profileId, genericNotificationData.getCampaign().getGroupId(), genericNotificationData.getCampaign().getPluginId(), entity, genericNotificationData.getCampaign().getGroupCode(), genericNotificationData.isGroupMember(), genericNotificationData.getGroup());

        if (!isInBackStack)
            finalIntent1.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());

        return finalIntent1;
    }

    /**
     * Builds the quiz home intent from plain extras; the notification model is not read.
     */
    private static Intent getIntentForQuizChapter(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId) {
        Intent finalIntent1;
        finalIntent1 = new Intent(context, QuizHomeActivity.class);
        finalIntent1.putExtra("profile_id", profileId);
        finalIntent1.putExtra("group_id", genericNotificationData.getCampaign().getGroupId());
        finalIntent1.putExtra("plugin_id", genericNotificationData.getCampaign().getPluginId());
        return finalIntent1;
    }

    /**
     * Video counterpart of getIntentForQuizTests: a chapter item with setSt(1) and the id of the
     * campaign's video chapter. It uses the same parent-name versus getDnam choice, and only the
     * top copy gets the notification id.
     */
    private static Intent getIntentForVideoChapter(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId, boolean isInBackStack) {
        Intent finalIntent1;
        Tutorials.DataEntity.ItemsEntity parent = new Tutorials.DataEntity.ItemsEntity();
        parent.setSt(1);

        ChapterEntity chapter = new ChapterEntity();
        chapter.setId(genericNotificationData.getCampaign().getVideoChapterId());

        if (isInBackStack) {
            chapter.setName(genericNotificationData.getCampaign().getParentName());
        } else {
            chapter.setName(genericNotificationData.getCampaign().getDnam());
        }

        parent.setChapter(chapter);
        finalIntent1 = VideoTopicListActivity.newInstance(context, profileId, genericNotificationData.getCampaign().getGroupId(), genericNotificationData.getCampaign().getPluginId(), parent, genericNotificationData.getCampaign().getGroupCode(), genericNotificationData.isGroupMember(), true, genericNotificationData.getGroup());

        if (!isInBackStack)
            finalIntent1.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());

        return finalIntent1;
    }

    /**
     * Builds the video plugin list for the campaign's group and plugin. Type 13 uses it as the
     * chapter list and type 15 as the plugin screen.
     */
    private static Intent getIntentForVideoList(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId) {
        return VideoListActivity.newInstance(context, profileId, genericNotificationData.getCampaign().getGroupId(), genericNotificationData.getCampaign().getPluginId());
    }

    /**
     * Rebuilds a Group from the notification's generic group and membership flag, opens its chat,
     * and adds redirect extras carrying the course id as baseDataId. The profile and group id are
     * put again under the keys profileId and groupId, alongside whatever keys getIntent sets.
     */
    private static Intent getIntentForCourse(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId) {
        Intent finalIntent1;
        Group group1 = new Group(genericNotificationData.getGroup().getId(), genericNotificationData.getGroup().getCode(), genericNotificationData.getGroup().getName(), genericNotificationData.isGroupMember(), null, null, false);
        finalIntent1 = GroupChatActivityNew.getIntent(context, profileId, group1);

        finalIntent1.putExtra("redirect", "redirect");
        finalIntent1.putExtra("profileId", profileId);
        finalIntent1.putExtra("groupId", genericNotificationData.getCampaign().getGroupId());
        finalIntent1.putExtra("baseDataId", genericNotificationData.getCampaign().getCourseId());
        finalIntent1.putExtra("isSubscribed", genericNotificationData.isGroupMember());
        finalIntent1.putExtra("groupCode", genericNotificationData.getCampaign().getGroupCode());
        finalIntent1.putExtra("genericData", genericNotificationData.getGroup());
        finalIntent1.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());
        return finalIntent1;
    }

    /**
     * The campaign's video parcel is the only list entry, and position 0 selects it. Unlike the
     * share-data path in GroupHelper, the group id and code come from the campaign. The generic
     * group and the membership flag are added as extras too.
     */
    private static Intent getIntentForSpecificVideo(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId) {
        Intent finalIntent1;
        ArrayList<Parcelable> list = new ArrayList<>();
        list.add(genericNotificationData.getCampaign().getCampaignData().getVideoParcel());
        finalIntent1 = new Intent(context, VideoWatchActivity.class);
        finalIntent1.putParcelableArrayListExtra("KEY_VIDEOS_PARCEL", list);
        finalIntent1.putExtra("KEY_VIDEOS_CURRENT_POS", 0);
        finalIntent1.putExtra("profile_id", profileId);
        finalIntent1.putExtra("key_is_direct", true);
        finalIntent1.putExtra("GENERIC_GROUP", genericNotificationData.getGroup());
        finalIntent1.putExtra("KEY_IS_GROUP_ALREADY_JOINED", genericNotificationData.isGroupMember());
        finalIntent1.putExtra("GROUP_CODE", genericNotificationData.getCampaign().getGroupCode());
        finalIntent1.putExtra("group_id", genericNotificationData.getCampaign().getGroupId());
        finalIntent1.putExtra("plugin_id", genericNotificationData.getCampaign().getPluginId());
        finalIntent1.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());
        return finalIntent1;
    }

    /**
     * Opens one quiz test, with its id from the campaign and getDnam as its name. It goes through
     * the factory that also takes the membership flag, group code and generic group.
     */
    private static Intent getIntentForSpecificQuiz(Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData, String profileId) {
        Intent finalIntent1;
        QuizTest.TestDataEntity.TestsEntity entity2 = new QuizTest.TestDataEntity.TestsEntity();

        entity2.setId(genericNotificationData.getCampaign().getQuizTestId());
        entity2.setName(genericNotificationData.getCampaign().getDnam());

        finalIntent1 = QuizWebViewActivity.newInstanceGroupMightNotJoined(context, profileId, genericNotificationData.getCampaign().getGroupId(), genericNotificationData.getCampaign().getPluginId(), QuizWebViewFragment.MODE_TEST, entity2, genericNotificationData.isGroupMember(), genericNotificationData.getCampaign().getGroupCode(), genericNotificationData.getGroup());
        finalIntent1.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());
        return finalIntent1;
    }

    /**
     * Join-group notifications skip the task stack and open the main screen directly. The extra
     * under KEY_GROUP_CODE holds the generic group object from getGroup(). active_profile is the
     * profile id stored on the notification's feed data, not a caller-supplied one.
     */
    public static PendingIntent getIntentForJoinGroup(Context context, NotificationModel notificationModel, GenericNotificationData genericGroupData) {
        Intent finalIntent1 = new Intent(context, GroupActivityMain.class);
        finalIntent1.putExtra("KEY_GROUP_CODE", genericGroupData.getGroup());
        finalIntent1.putExtra("active_profile", notificationModel.getFeedData().getProfileId());
        finalIntent1.putExtra("notification_id_opening", notificationModel.getFeedData().getFeedNotificationId());
        finalIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finalIntent1.setAction(Long.toString(System.currentTimeMillis()));

        return PendingIntent.getActivity(context, notificationModel.getFeedData().getFeedNotificationId().hashCode(), finalIntent1, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Opens a feed post from a notification. The stack is the main screen, then the group's feed
     * list with its declared parent stack, then the detail screen on top.
     * addNextIntentWithParentStack inserts the parent activities declared for FeedListActivity in
     * the manifest before the list itself.
     */
    public static PendingIntent createPendingIntentForAnswerNotificationClick(Context context, NotificationModel notificationModel, FeedData feedData, Feed feedForNotification, String profileId) {
        Intent finalIntent1 = new Intent(context, FeedDetailActivity.class);
        finalIntent1.putExtra("item_feed", feedForNotification);
        finalIntent1.putExtra("feed_self", feedData.getSelf());
        finalIntent1.putExtra("item_profiles", feedData.getProfiles());
        finalIntent1.putExtra("feed_self_upvotes", feedData.isSelfUpVotedFromNotification());
        finalIntent1.putExtra("feed_self_bookmarks", feedData.isBookmarkedFromNotification());
        finalIntent1.putExtra(FeedListActivity.KEY_PROFILE, profileId);
        finalIntent1.putExtra(FeedListActivity.KEY_GROUP, feedForNotification.getNotificationGroupId());
        finalIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finalIntent1.setAction(Long.toString(System.currentTimeMillis()));

        int requestCode;
        Intent intent;
        TaskStackBuilder taskStackBuilder;
        PendingIntent pendingIntent;

        requestCode = notificationModel.getFeedData().getFeedNotificationId().hashCode();

        // A GroupPlugin with only the group and profile id set is handed to
        // FeedListActivity.startActivity, and the intent it returns is only added to the stack.
        GroupPlugin groupPlugin = new GroupPlugin();
        groupPlugin.setGroupId(feedForNotification.getNotificationGroupId());
        groupPlugin.setProfileId(profileId);
        intent = FeedListActivity.startActivity(context, groupPlugin);
        taskStackBuilder = TaskStackBuilder.create(context).addNextIntent(new Intent(context, GroupActivityMain.class)).addNextIntentWithParentStack(intent).addNextIntent(finalIntent1);
        pendingIntent = taskStackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    /**
     * Answer or reply variant with no back stack. It needs at least one comment in answerData: the
     * first comment's id is looked up in the self-upvotes map to set the upvote flag, and get(0)
     * throws on an empty list. For type 5, the reply id is also passed to the detail screen.
     */
    public static PendingIntent createPendingIntentForAnswerNotificationClick(Context context, NotificationModel notificationModel, AnswerData answerData, Feed feedForNotification, int type, String reply, String profileId) {
        Intent finalIntent1 = new Intent(context, FeedDetailActivity.class);
        finalIntent1.putExtra("item_feed", feedForNotification);
        finalIntent1.putExtra("feed_self", answerData.getSelf());
        finalIntent1.putParcelableArrayListExtra("item_answers", answerData.getComments());
        finalIntent1.putExtra("item_profiles", answerData.getProfiles());
        finalIntent1.putExtra("feed_self_upvotes", answerData.getSelfUpvotes().containsKey(answerData.getComments().get(0).getId()));
        finalIntent1.putExtra(FeedListActivity.KEY_PROFILE, profileId);
        finalIntent1.putExtra(FeedListActivity.KEY_GROUP, feedForNotification.getNotificationGroupId());
        finalIntent1.putExtra("is_answer_from_notif", true);
        finalIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finalIntent1.setAction(Long.toString(System.currentTimeMillis()));

        if(type == 5)
            finalIntent1.putExtra("reply_id_from_notification", reply);

        return PendingIntent.getActivity(context, notificationModel.getFeedData().getFeedNotificationId().hashCode(), finalIntent1, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Quick action that opens the editor in create mode to answer a post. The author's profile
     * parcel is found by the post's profileId in feedData's profile map. The request code is the
     * hash of the post id rather than the notification id.
     */
    public static PendingIntent createAnswerPendingIntent(Context context, FeedData feedData, Feed feedForNotification, String profile) {
        Intent intent;
        intent = new Intent(context, FeedAddUpdateActivity.class);
        intent.putExtra(FeedListActivity.KEY_PROFILE, profile);
        intent.putExtra(FeedListActivity.KEY_GROUP, feedForNotification.getNotificationGroupId());
        intent.putExtra("key_self", feedData.getSelf());
        intent.putExtra("key_profile_parcel", (Parcelable) feedData.getProfiles().get(feedForNotification.getProfileId()));
        intent.putExtra("item_feed", feedForNotification);
        intent.putExtra("key_is_from_notification", true);
        intent.putExtra("key_is_in_edit_mode", false);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        return PendingIntent.getActivity(context, feedForNotification.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Reply counterpart: the author profile is looked up by the first comment's profileId, and
     * that comment is passed as item_answers. answerData must therefore hold at least one comment.
     */
    public static PendingIntent createReplyPendingIntent(Context context, AnswerData answerData, Feed feedForNotification, String profile) {
        Intent intent;
        intent = new Intent(context, FeedAddUpdateActivity.class);
        intent.putExtra(FeedListActivity.KEY_PROFILE, profile);
        intent.putExtra(FeedListActivity.KEY_GROUP, feedForNotification.getNotificationGroupId());
        intent.putExtra("key_self", answerData.getSelf());
        intent.putExtra("item_feed", feedForNotification);
        intent.putExtra("key_profile_parcel", (Parcelable) answerData.getProfiles().get(answerData.getComments().get(0).getProfileId()));
        intent.putExtra("item_answers", (Parcelable) answerData.getComments().get(0));
        intent.putExtra("key_is_from_notification", true);
        intent.putExtra("key_is_in_edit_mode", false);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        return PendingIntent.getActivity(context, feedForNotification.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Opens the feed list with the notification's ids, type and route as extras. No action or
     * flags are set, so a later call for the same notification id matches the existing
     * PendingIntent, and FLAG_CANCEL_CURRENT replaces it with one holding the new extras.
     */
    public static PendingIntent createPendingIntentForSimpleNotificationClick(Context context, NotificationModel notificationModel, boolean isCustomFeeds) {
        Intent intent = new Intent(context, FeedListActivity.class);
        intent.putExtra("key_profile", notificationModel.getFeedData().getProfileId());
        intent.putExtra("key_group", notificationModel.getFeedData().getGroupId());
        intent.putExtra("key_is_custom_feeds", isCustomFeeds);
        intent.putExtra("key_n_id", notificationModel.getFeedData().getFeedNotificationId());
        intent.putExtra("key_n_d_id", notificationModel.getFeedData().getFeedDataId());
        intent.putExtra("key_n_type", notificationModel.getFeedData().getFeedType());
        intent.putExtra("key_not_route", notificationModel.getRoute());
        return PendingIntent.getActivity(context, notificationModel.getFeedData().getFeedNotificationId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
