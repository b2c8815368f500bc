/*
 * Builds and posts Android notifications for group chat messages, question and answer feed items,
 * simple feed items and generic campaign items, and reports to the server when a notification is
 * opened or dismissed. Each public builder first creates a tap PendingIntent, then posts a group
 * summary notification and then the single notification, which may carry action buttons and a
 * delete intent aimed at NotificationDismissedReceiver. The chat and question paths read a round
 * group picture from Glide's cache and fall back to a bundled icon. Image variants load the
 * picture through Picasso into Targets held in static fields and post from the callback, with a
 * text layout when the load fails. Messaging and inbox styles are cached in Belravan per group or
 * feed id, so repeated notifications with the same key keep adding to one expanded view.
 */
package com.belravan.unnayan.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.NotificationDismissedReceiver;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.helper.notification.NotificationPendingIntents;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.feed.AnswerData;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.model.feed.FeedData;
import com.belravan.unnayan.model.feed.SelfData;
import com.belravan.unnayan.model.notification.GenericNotificationData;
import com.belravan.unnayan.model.notification.NotificationModel;
import com.belravan.unnayan.service.FeedUpVoteService;
import com.belravan.unnayan.service.SendChatMessageService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * All members are static; the only state it keeps is the two Picasso targets below, plus whatever
 * the Belravan style caches and SharedPref hold between calls.
 */
public class NotificationUtility {

    /**
     * Picasso holds a Target only weakly, so this static field keeps the anonymous target
     * reachable until its callback runs. Both the feed image path and the generic image path write
     * to this one field, so each new image request replaces the reference kept for the previous
     * one.
     */
    private static Target imageNotificationTarget;
    /**
     * Holds the target for simple image feed notifications for the same reason: Picasso keeps
     * Targets weakly, and this field keeps the latest one alive until it is called back.
     */
    private static Target simpleFeedTarget;
    private static final String TAG = NotificationUtility.class.getCanonicalName();

    /**
     * Decides whether a chat notification may alert by comparing the message time with the last
     * time stored in SharedPref. The stored time is updated only when the answer is true, so a
     * burst of messages stays silent until one arrives a full cooling period after the last one
     * that made a sound. Example with a cooling period of 3000: last 1000 and message 6000 give a
     * difference of 5000, so the result is true and 6000 is stored; a later message at 7000 gives
     * 1000 and returns false.
     */
    private static Boolean shouldNotificationMakeSound(Context context, long messageTime) {
        Boolean isTimeToShowNotification;
        long lastNotificationTime = SharedPref.getLastNotificationTime(context);
        // A message time at or before the stored time gives a difference of 0, so an out-of-order
        // or repeated message never counts as a fresh alert unless the cooling period resource is
        // zero or less.
        long timeDiff = messageTime > lastNotificationTime ? messageTime - lastNotificationTime : 0;
        // The threshold comes from an integer resource and is compared in the same units as the
        // message times.
        if (timeDiff >= context.getResources().getInteger(R.integer.subsequent_notification_time_cooling_period)) {
            isTimeToShowNotification = true;
            SharedPref.setLastNotificationTime(context, messageTime);
        } else {
            isTimeToShowNotification = false;
        }
        return isTimeToShowNotification;
    }

    /**
     * Shows or updates the notification for one incoming group chat message. It leaves early for a
     * muted group or for a message sent by one of the user's own profiles. Otherwise it posts a
     * summary notification and then a per-group notification. That notification carries a
     * MessagingStyle that builds up across calls, and, depending on membership, a reply action
     * with inline text input.
     */
    public static void tryToDisplayNotification(Context context, Group currentGroup, ArrayList<String> members,
                                                String profileId, GroupChat groupChat, Boolean shouldNotShowNotification){
        // Muting is checked per profile and group before any other work, so a muted group neither
        // moves the sound timestamp nor builds intents.
        if(Belravan.isGroupMute(context,profileId,groupChat.getGroupId())){
            return;
        }

        // The members list is checked for the sender's profile id; a match means the message came
        // from one of the user's own profiles and must not notify.
        boolean doesChatMessageBelongToSelf=members.contains(groupChat.getProfileId());

        if(doesChatMessageBelongToSelf){
            return;
        }

        // This runs before the shouldNotShowNotification check, so the stored last-alert time
        // moves forward even when the method later returns without posting anything.
        final Boolean showNotificationWithSound = shouldNotificationMakeSound(context, groupChat.getMessageTime());
        final Intent chatIntent;

        // The chat intent opens the chat for this profile and group; it is the top of the back
        // stack built below.
        chatIntent = GroupChatActivityNew.getIntentForChatNotification(context,
                profileId, currentGroup.getId());

        // Puts GroupActivityMain under the chat activity's parent stack, so Back from the opened
        // chat returns to the main screen. The group id hash is the request code, so each group
        // has its own PendingIntent, and FLAG_CANCEL_CURRENT replaces an earlier one for the same
        // group so its extras are current.
        PendingIntent pendingChatIntent = TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, GroupActivityMain.class))
                .addNextIntentWithParentStack(chatIntent)
                .getPendingIntent(groupChat.getGroupId().hashCode(), PendingIntent.FLAG_CANCEL_CURRENT);

        // The caller can skip display after the PendingIntent is built; nothing is posted and the
        // style cache is not touched.
        if (shouldNotShowNotification) {
            return;
        }

        Bitmap largeBitmap;
                try {
                    String imageUrl = SharedPref.getGroupPictureUrl(context, currentGroup.getId());

                    // Reads the group picture only from Glide's cache, cropped to a 96 by 96
                    // circle; the blocking get() makes the calling thread wait for the result.
                    largeBitmap = GlideApp.with(context)
                            .asBitmap()
                            .circleCrop()
                            .load(imageUrl)
                            .override(96, 96)
                            .onlyRetrieveFromCache(true)
                            .submit()
                            .get();
                } catch (Exception e) {
                    // Any exception falls back to the bundled group icon, including a cache miss,
                    // which onlyRetrieveFromCache turns into a failure instead of a network load.
                    largeBitmap = drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_cr_group_new));
                }

                String channelId = context.getString(R.string.notificationChannelId);
                // The summary is grouped under the sender's profile id, the same group key given
                // to the child builder below, so the two are bundled together on N and later.
                NotificationCompat.Builder summaryBuilder = buildSummaryNotificationForChat(context, groupChat, largeBitmap, groupChat.getProfileId(), pendingChatIntent, channelId);

                // On N and later the summary goes out under one fixed id shared by every summary
                // this class posts, so a new summary replaces the previous one. Before N it goes
                // out under the group id hash instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On O and later the channel is created or refreshed right before each
                        // post, since a notification on a missing channel would not be shown.
                        createNotificationChannel(channelId, context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
                    } else {
                        NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
                    }
                } else {
                    NotificationManagerCompat.from(context).notify(groupChat.getGroupId().hashCode(), summaryBuilder.build());
                }

                // setOnlyAlertOnce stops an update to an already visible notification with the
                // same id from alerting again; only the first post for a group can alert.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle(currentGroup.getName())
                        .setLargeIcon(largeBitmap)
                        .setOnlyAlertOnce(true)
                        .setGroup(groupChat.getProfileId())
                        .setContentText(groupChat.summarizeMessage())
                        .setColor(ContextCompat.getColor(context, R.color.feedBlue))
                        .setTicker("Message from "+groupChat.getProfileName()+"\n"+groupChat.summarizeMessage());
        builder.setContentIntent(pendingChatIntent);
                // Sound and a short vibration are added only when the cooling period has passed;
                // otherwise the update is silent.
                if (showNotificationWithSound) {

                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    builder.setVibrate((new long[]{0L, 200}));
                }
                builder.setLights(Color.BLUE, 3000, 3000);
                builder.setAutoCancel(true);
        // The do/while(false) block lets each break skip the reply action without nested ifs; the
        // action is added only when every check in the block passes.
        final Group group = SharedPref.getParsedGroupAlongwithTinyGroup(context, profileId, groupChat.getGroupId());
        do {

            if(group == null) {
                break;
            }

            Profile profile = SharedPref.getParsedProfileById(context, SharedPref
                    .getAccountId(context), profileId);

            // The input hint reads "Reply as <profile name>" when the profile is cached and just
            // "Reply" otherwise.
            String hint = "Reply" + (profile == null ? "" : " as " + profile.getProfileName());
            // "key_text_reply" is the key under which the typed reply arrives in the service
            // intent's results, so the service must read the same key.
            RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply")
                    .setLabel(hint)
                    .build();
            Intent intent = SendChatMessageService.getIntentForChatNotification(context, profileId, groupChat.getGroupId());

            // A service PendingIntent with the group id hash as request code; FLAG_UPDATE_CURRENT
            // keeps one intent per group and refreshes its extras. Service and activity
            // PendingIntents are kept apart, so this does not clash with the content intent that
            // uses the same request code.
            PendingIntent pendingIntent = PendingIntent.getService(context
                            .getApplicationContext(),
                    groupChat.getGroupId().hashCode(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_send_white_24dp, context.getString(R.string.send)+" on " + currentGroup.getName(), pendingIntent)
                    .addRemoteInput(remoteInput)
                    .build();


            // Without a cached profile the member type cannot be read, so no reply action is added.
            if (profile == null) {
                break;
            }
            // The member type is read per profile and group from SharedPref and compared against
            // the Belravan.GROUP_MEMBER_TYPE values below.
            int memberType = SharedPref.getGroupMemberType(context, profile.getId(), group.getId());

            // Deleted or banned members never get a reply action.
            if (memberType == Belravan.GROUP_MEMBER_TYPE.DELETED.intValue()
                    || memberType == Belravan.GROUP_MEMBER_TYPE.BANNED.intValue()) {
                break;
            } else {
                // Admins can always reply from the notification; other members can do so only in a
                // TWO_WAY group.
                if (memberType == Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue()
                        || group.getGroupType() == Group.GROUP_TYPE.TWO_WAY) {
                    builder.addAction(action);
                } else {
                    break;
                }
            }
        } while (false);

        // The MessagingStyle is cached in Belravan per group id, so each message in a group is
        // added to the same style and the expanded view shows the conversation so far.
        NotificationCompat.MessagingStyle style = Belravan.getExpandedNotificationStyle(groupChat.getGroupId());

        int contentType = groupChat.getMessageContentType();

        SpannableString message;
        // A group with no cached style gets a new one owned by a person named "Me", and it is
        // stored at once so later messages in this group reuse it.
        if(style==null) {
            Person.Builder personBuilder=new Person.Builder();
            Person person=personBuilder.setName("Me").build();
            style = new NotificationCompat.MessagingStyle(person);
            Belravan.setExpandedNotificationStyle(groupChat.getGroupId(), style);

        }

        // Chooses the line shown in the messaging style from the content type: type 1 shows
        // "Document" when a file is attached and otherwise the text, type 2 shows "Photo", type 4
        // shows "Audio", and any other type shows the text. Wherever the text is used, a null text
        // becomes "New Message".
        switch (contentType) {

            case 1:
                if(groupChat.doesMessageContainAFile()){
                    message=new SpannableString("Document");
                }
                else {
                    String msg = null;
                    if (groupChat.getTextMessage() == null) {
                        msg = "New Message";
                    } else {
                        msg = groupChat.getTextMessage();
                    }
                    message = new SpannableString(msg);
                }
                break;
            case 2:
                message=new SpannableString("Photo");
                break;

            case 4:
                message=new SpannableString("Audio");
                break;

            default:

        String msg = null;
        if (groupChat.getTextMessage() == null) {
            msg = "New Message";
        } else {
            msg = groupChat.getTextMessage();
        }
        message = new SpannableString(msg);


    }


        // The dismiss receiver gets the group id under the "id" extra.
        Intent notificationDismissedIntent=new Intent(context, NotificationDismissedReceiver.class);
        notificationDismissedIntent.putExtra("id",groupChat.getGroupId());
        // The group id hash is the request code, so each group's delete intent keeps its own id.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(),
                groupChat.getGroupId().hashCode(),
                notificationDismissedIntent,
                PendingIntent.FLAG_ONE_SHOT));

        // Each message is attributed to a person built from the sender's display name.
        Person.Builder personBuilder=new Person.Builder();
        Person person=personBuilder.setName(groupChat.getProfileName()).build();



                    // The message is stamped with the current device time, not the chat's own
                    // message time.
                    style.addMessage(new  NotificationCompat.MessagingStyle.Message(message,System.currentTimeMillis(),person));
        // Capitalizes the first letter of the group name and adds the count of cached messages, so
        // a group "friends" with three messages is titled "Friends(3)". This requires a non-empty
        // group name, since charAt(0) throws on an empty string.
        style.setConversationTitle(Character.toUpperCase(currentGroup.getName().charAt(0))+ currentGroup.getName().substring(1)+"("+style.getMessages().size()+")");
                    // Reads the style back from the Belravan cache; it is the same object that was
                    // just updated or stored above.
                    builder.setStyle(Belravan.getExpandedNotificationStyle(groupChat.getGroupId()));
        // The badge number is the total number of messages kept in this group's style.
        builder.setNumber(Belravan.getExpandedNotificationStyle(groupChat.getGroupId()).getMessages().size());


        Notification notification = builder.build();
        // The lights and auto-cancel flags are set on the built Notification as well as through
        // the builder calls above.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        int notificationId;

        // On N and later each group has its own notification, keyed by the group id hash. Before N
        // every chat shares one fixed id, so a new chat message replaces the one shown before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            notificationId = groupChat.getGroupId().hashCode();
        else
            notificationId = "com.belravan.unnayan".hashCode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, context).notify(notificationId, notification);
        } else {
            NotificationManagerCompat.from(context).notify(notificationId, notification);
        }

    }

    /**
     * Returns the system NotificationManager, and on O and later first registers the
     * high-importance channel with blue lights under the given id. Registering an id that already
     * exists does not create a second channel, so calling this before every post is harmless.
     * Below O it only returns the manager, which some callers still use.
     */
    private static NotificationManager createNotificationChannel(String channelId, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Belravan",
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }
        return notificationManager;
    }

    /**
     * For a feed notification with no answer or question data: feed type 7 passes false to the
     * intent factory and every other type passes true. Then the text or image layout is chosen by
     * whether the model has an image URL.
     */
    public static void showSimpleFeedNotification(final Context context,
                                                  final NotificationModel notificationModel){
        PendingIntent pendingIntent;
        if (notificationModel.getFeedData().getFeedType() == 7) {
            pendingIntent = NotificationPendingIntents.createPendingIntentForSimpleNotificationClick(
                    context, notificationModel, false
            );

        } else {
            pendingIntent = NotificationPendingIntents.createPendingIntentForSimpleNotificationClick(
                    context, notificationModel, true);

        }
        if (notificationModel.getImage() == null) {
            buildSimpleFeedNotification(context, notificationModel, pendingIntent);
        } else {
            buildSimpleImageFeedNotification(context, notificationModel, pendingIntent);

        }
    }

    /**
     * Shows a notification for a question feed item. It uses the first feed in the list, so an
     * empty list makes get(0) throw. The method builds the tap intent, a cached group picture, a
     * summary, and upvote and answer actions, then posts a text notification keyed by the feed id
     * or hands off to the image path.
     */
    public static void buildQuestionFeedNotification(final Context context, final NotificationModel notificationModel,
                                                     final FeedData feedData) {
        final String channelId = context.getString(R.string.notificationChannelId);

        Feed feedToDisplay = feedData.getFeeds().get(0);
        PendingIntent pendingIntent;
        pendingIntent = NotificationPendingIntents.createPendingIntentForAnswerNotificationClick(
                context, notificationModel, feedData, feedToDisplay, feedData.getSelf().getId()
        );
        // The group comes from the cached groups of the signed-in self profile. If it is missing,
        // group.getId() throws inside the try below and the default icon is used.
        Group group = SharedPref.getSpecificGroup(context, feedData.getSelf().getId(), feedToDisplay.getNotificationGroupId());
        String senderName = notificationModel.getName();
        Bitmap largeBitmap;
        try {
            String imageUrl = SharedPref.getGroupPictureUrl(context, group.getId());

            largeBitmap = GlideApp.with(context)
                    .asBitmap()
                    .circleCrop()
                    .load(imageUrl)
                    .override(96, 96)
                    .onlyRetrieveFromCache(true)
                    .submit()
                    .get();
        } catch (Exception e) {
            largeBitmap = drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_cr_group_new));
        }

        // On N and later the summary goes out under the shared summary id. Before N it is posted
        // only for text-only feeds, under the feed id hash. For those feeds it is the only
        // notification shown, because the text branch below returns early before N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder summaryBuilder
                    = buildSummaryNotification(context, notificationModel, feedToDisplay, group, largeBitmap,
                    feedData.getSelf().getId(), pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(channelId, context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
                } else {
                    NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
                }
            } else {
                int summaryId = feedToDisplay.getId().hashCode();

                NotificationManagerCompat.from(context).notify(summaryId, summaryBuilder.build());
            }
        } else {
            if (notificationModel.getImage() == null) {
                NotificationCompat.Builder summaryBuilder = buildSummaryNotification(context, notificationModel, feedToDisplay, group, largeBitmap,
                        feedData.getSelf().getId(), pendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel(channelId, context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
                    } else {
                        NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
                    }
                } else {
                    int summaryId = feedToDisplay.getId().hashCode();

                    NotificationManagerCompat.from(context).notify(summaryId, summaryBuilder.build());
                }
            }
        }
        String feedOwnerProfileId = notificationModel.getFeedData().getProfileId();

        // The intent flips the current vote: the up-vote flag passed is the negation of
        // isSelfUpVotedFromNotification. A feed already upvoted therefore gets a down-vote intent
        // and the "downVote" label, and an un-voted feed gets "Upvote".
        PendingIntent upVoteIntentInside = FeedUpVoteService
                .buildActionUpVoteIntent(context, feedOwnerProfileId, feedToDisplay,
                        !feedData.isSelfUpVotedFromNotification());

        NotificationCompat.Action actionUpVote = new NotificationCompat
                .Action(R.drawable.ic_upvote,
                feedData.isSelfUpVotedFromNotification() ? "downVote" : "Upvote",
                upVoteIntentInside);

        // The answer action opens the answer flow for this feed through a PendingIntent from
        // NotificationPendingIntents.
        NotificationCompat.Action actionAnswer = new NotificationCompat
                .Action(R.drawable.ic_answers,
                "Answer",
                NotificationPendingIntents
                        .createAnswerPendingIntent(context, feedData,
                                feedToDisplay, feedOwnerProfileId));

        if (notificationModel.getImage() == null) {
            // Below N this text layout is not posted; the summary posted above stands in for it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }

            NotificationCompat.Builder builder = buildFeedNotificationForNougat(context, notificationModel, actionUpVote, actionAnswer, feedToDisplay,
                    null, feedData.getSelf(), pendingIntent, group, largeBitmap, senderName);
            // Dismissing the notification sends the feed id to NotificationDismissedReceiver. The
            // feed id hash is the request code and FLAG_ONE_SHOT lets the broadcast fire once.
            Intent notificationDismissedIntent=new Intent(context, NotificationDismissedReceiver.class);
            notificationDismissedIntent.putExtra("id",feedToDisplay.getId());
            builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(),
                    feedToDisplay.getId().hashCode(),
                    notificationDismissedIntent,
                    PendingIntent.FLAG_ONE_SHOT));


            // The text notification is keyed by the feed id hash. The image variant adds the hash
            // of "bigpicture" to that, so the two layouts of one feed have different ids.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(channelId, context).notify(feedToDisplay.getId().hashCode(), builder.build());
            } else {
                NotificationManagerCompat.from(context).notify(feedToDisplay.getId().hashCode(), builder.build());
            }
        } else {
            buildImageFeedNotification(context, notificationModel, actionUpVote, actionAnswer, feedToDisplay,
                    feedData.getSelf(), pendingIntent, group, largeBitmap, notificationModel.getImage(), senderName);
        }
    }


    /**
     * Shows a notification for a new answer on a feed item and uses the first comment in the
     * answer data, so an empty comment list makes get(0) throw. Each answer is posted under its
     * own id, while the delete intent still carries the feed id. Upvote and reply actions are
     * built only for some feed types, and null actions are skipped by the builders.
     */
    public static void buildQuestionFeedNotification(final Context context, final NotificationModel notificationModel,
                                                     final AnswerData answerData) {

        final String channelId = context.getString(R.string.notificationChannelId);

        Feed feedToDisplay = answerData.getNotificationFeed();
        FeedAnswer answerToDisplay = answerData.getComments().get(0);
        int feedType = notificationModel.getFeedData().getFeedType();
        PendingIntent pendingIntent;
        pendingIntent = NotificationPendingIntents.createPendingIntentForAnswerNotificationClick(
                context, notificationModel, answerData, feedToDisplay, feedType,
                notificationModel.getFeedData().getFeedDataId(),
                notificationModel.getFeedData().getProfileId()
        );

        Group group = SharedPref.getSpecificGroup(context, answerData.getSelf().getId(),
                feedToDisplay.getNotificationGroupId());
        String senderName = notificationModel.getName();
        Bitmap largeBitmap;
        try {
            String imageUrl = SharedPref.getGroupPictureUrl(context, group.getId());

            largeBitmap = GlideApp.with(context)
                    .asBitmap()
                    .circleCrop()
                    .load(imageUrl)
                    .override(96, 96)
                    .onlyRetrieveFromCache(true)
                    .submit()
                    .get();
        } catch (Exception e) {
            largeBitmap = drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_cr_group_new));
        }

        NotificationCompat.Builder summaryBuilder = buildSummaryNotification(context, notificationModel, feedToDisplay, group, largeBitmap,
                answerData.getSelf().getId(), pendingIntent);
        // Unlike the FeedData overload, the pre-N summary here uses the shared summary id as well,
        // and it is posted only when there is no image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(channelId, context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
            } else {
                NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
            }
        } else {
            if (notificationModel.getImage() == null) {
                NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
            }
        }
        String feedOwnerProfileId = notificationModel.getFeedData().getProfileId();
        NotificationCompat.Action actionUpVote = null;
        NotificationCompat.Action actionReply = null;
        // Only feed types 4 and 1 get the upvote and reply actions; for other types both stay null
        // and no buttons are added.
        if (feedType == 4 || feedType == 1) {
            PendingIntent answerPendingIntent = NotificationPendingIntents.createReplyPendingIntent(context, answerData,
                    feedToDisplay, feedOwnerProfileId);
            // An answer upVote of 1 counts as already upvoted. Example: upVote 1 passes false and
            // is labelled "DOWNVOTE"; upVote 0 passes true and is labelled "UPVOTE".
            PendingIntent upVoteIntentInside = FeedUpVoteService
                    .buildAnswerActionUpVoteIntent(context, feedOwnerProfileId,
                            feedToDisplay, answerToDisplay, answerToDisplay.getUpVote() != 1);
            actionUpVote = new NotificationCompat
                    .Action(R.drawable.ic_upvote,
                    answerToDisplay.getUpVote() == 1 ? "DOWNVOTE" : "UPVOTE",
                    upVoteIntentInside);
            actionReply = new NotificationCompat
                    .Action(R.drawable.ic_answers,
                    "Reply to this answer",
                    answerPendingIntent);
        }
        if (notificationModel.getImage() == null) {
            // The answer is passed in, so a MessagingStyle for non-BigText feed types is cached
            // under the answer id, not the feed id.
            NotificationCompat.Builder builder = buildFeedNotificationForNougat(context, notificationModel, actionUpVote, actionReply, feedToDisplay,
                    answerToDisplay, answerData.getSelf(), pendingIntent, group, largeBitmap, senderName);

            Intent notificationDismissedIntent=new Intent(context, NotificationDismissedReceiver.class);
            notificationDismissedIntent.putExtra("id",feedToDisplay.getId());
            builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(),
                    feedToDisplay.getId().hashCode(),
                    notificationDismissedIntent,
                    PendingIntent.FLAG_ONE_SHOT));

            // Keyed by the answer id hash, so several answers on one feed show as separate
            // notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(channelId, context).notify(answerToDisplay.getId().hashCode(), builder.build());
            } else {
                NotificationManagerCompat.from(context).notify(answerToDisplay.getId().hashCode(), builder.build());
            }
        } else {
            // The image path gets no answer, so its failure fallback keys any MessagingStyle by
            // the feed id.
            buildImageFeedNotification(context, notificationModel, actionUpVote, actionReply, feedToDisplay,
                    answerData.getSelf(), pendingIntent, group, largeBitmap, notificationModel.getImage(), senderName);
        }
    }

    /**
     * Posts a big-picture feed notification after Picasso loads the image at url. Loading starts
     * on the main looper and finishes in a Target callback. On success the picture layout is
     * posted, and on failure the text layout from buildFeedNotificationForNougat is posted. Both
     * go under the feed id hash plus the hash of "bigpicture".
     */
    private static void buildImageFeedNotification(final Context context, final NotificationModel notificationModel,
                                                   final NotificationCompat.Action actionUpVote
            , final NotificationCompat.Action actionAnswer, final Feed feed, final SelfData self,
                                                   final PendingIntent pIntent, final Group group,
                                                   final Bitmap largeBitmap, String url, final String senderName) {
        // The summary line under the picture is the sender name, a space, then the message.
        final String text = notificationModel.getName() + " " + notificationModel.getMessage();
        final String channelId = context.getString(R.string.notificationChannelId);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(notificationModel.getFeedData().getTitle());
        style.setSummaryText(text);

        imageNotificationTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The style built outside the target is filled in here, so the picture attaches
                // only when the load succeeds.
                style.bigPicture(bitmap);

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.mipmap.notification_icon)
                                .setOnlyAlertOnce(true)
                                .setContentIntent(pIntent)
                                .setLargeIcon(largeBitmap)
                                .setContentTitle(notificationModel.getFeedData().getTitle())
                                .setContentText(text)
                                .setGroup(self.getId())
                                .setCategory("event")
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                                .setDefaults(Notification.DEFAULT_ALL);

                builder.setStyle(style);

                if (actionUpVote != null)
                    builder.addAction(actionUpVote);

                if (actionAnswer != null)
                    builder.addAction(actionAnswer);

                Intent notificationDismissedIntent=new Intent(context, NotificationDismissedReceiver.class);
                notificationDismissedIntent.putExtra("id",feed.getId());
                // Only the success branch sets a delete intent; it uses the feed id hash as
                // request code, as the text path does.
                builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(),
                        feed.getId().hashCode(),
                        notificationDismissedIntent,
                        PendingIntent.FLAG_ONE_SHOT));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The sum of two int hashes may overflow and wrap, which still gives the same
                    // id for the same feed each time.
                    createNotificationChannel(channelId, context).notify(feed.getId().hashCode() + "bigpicture".hashCode(), builder.build());
                } else {
                    NotificationManagerCompat.from(context).notify(feed.getId().hashCode() + "bigpicture".hashCode(), builder.build());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed image load falls back to the text layout under the same id.
                NotificationCompat.Builder builder = buildFeedNotificationForNougat(context, notificationModel, actionUpVote, actionAnswer, feed,
                        null, self, pIntent, group, largeBitmap, senderName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(channelId, context).notify(feed.getId().hashCode() + "bigpicture".hashCode(), builder.build());
                } else {
                    NotificationManagerCompat.from(context).notify(feed.getId().hashCode() + "bigpicture".hashCode(), builder.build());
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Copying the field into a final local means the Runnable loads into the target made by
        // this call, even if another call replaces the static field before the Runnable runs.
        final Target target = imageNotificationTarget;
        // Picasso requires into(Target) to be called on the main thread, so the load is posted
        // there whatever thread this method runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    // The image is resized to 1024 by 512 before it reaches the callback.
                    Picasso.with(context)
                            .load(url)
                            .resize(1024, 512)
                            .into(target);
                }
            }
        });
    }

    /**
     * Posts a text-only feed notification with a BigTextStyle showing the full message. It is
     * grouped under the feed owner's profile id and keyed by the hash of the feed notification id.
     * The image variant uses the same id, so a failed image load reposts this layout in the same
     * slot.
     */
    private static void buildSimpleFeedNotification(Context context, NotificationModel simpleNotificationModel,
                                                    PendingIntent pIntent) {
        final String channelId = context.getString(R.string.notificationChannelId);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pIntent)
                        .setContentTitle(simpleNotificationModel.getFeedData().getTitle())
                        .setGroup(simpleNotificationModel.getFeedData().getProfileId())
                        .setCategory("event")
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                        .setContentText(simpleNotificationModel.getMessage())
                        .setDefaults(Notification.DEFAULT_ALL);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(simpleNotificationModel.getMessage());
        style.setBigContentTitle(simpleNotificationModel.getFeedData().getTitle());

        builder.setStyle(style);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, context).notify(simpleNotificationModel.getFeedData().getFeedNotificationId().hashCode(), builder.build());
        } else {
            NotificationManagerCompat.from(context).notify(simpleNotificationModel.getFeedData().getFeedNotificationId().hashCode(), builder.build());
        }
    }

    /**
     * Loads the simple feed image at 256 by 256 and posts it as a big-picture notification under
     * the feed notification id hash. On failure it delegates to buildSimpleFeedNotification, which
     * uses the same id.
     */
    private static void buildSimpleImageFeedNotification(final Context context, final NotificationModel notificationModel,
                                                         final PendingIntent pIntent) {
        simpleFeedTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                final String channelId = context.getString(R.string.notificationChannelId);
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.mipmap.notification_icon)
                                .setOnlyAlertOnce(true)
                                .setContentIntent(pIntent)
                                .setContentTitle(notificationModel.getFeedData().getTitle())
                                .setGroup(notificationModel.getFeedData().getProfileId())
                                .setCategory("event")
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                                .setDefaults(Notification.DEFAULT_ALL);


                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                builder.setContentText(notificationModel.getMessage());
                // No big title or summary text is set on this style, so the expanded view shows
                // the builder's title and text with the picture.
                style.bigPicture(bitmap);

                builder.setStyle(style);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(channelId, context).notify(notificationModel.getFeedData().getFeedNotificationId()
                            .hashCode(), builder.build());
                } else {
                    NotificationManagerCompat.from(context).notify(notificationModel.getFeedData().getFeedNotificationId()
                            .hashCode(), builder.build());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                buildSimpleFeedNotification(context, notificationModel, pIntent);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // As in the feed image path, the local copy ties the posted load to this call's target,
        // and the Handler posts the load to the main thread where Picasso requires it.
        final Target target = simpleFeedTarget;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(context)
                        .load(notificationModel.getImage())
                        .resize(256, 256)
                        .into(target);

            }
        });
    }

    /**
     * Builds, without posting, the text layout for a feed or answer notification. It adds any
     * non-null actions, then picks a style by feed type. Types 1, 4 and 5 use a BigTextStyle with
     * the sender name followed by the message. Any other type adds a message to a MessagingStyle
     * that is cached in Belravan and builds up across calls for the same key.
     */
    @NonNull
    private static NotificationCompat.Builder buildFeedNotificationForNougat(Context context,
                                                                             NotificationModel notificationModel,
                                                                             NotificationCompat.Action actionUpVote,
                                                                             NotificationCompat.Action actionAnswer,
                                                                             Feed feedToDisplay, FeedAnswer answerToDisplay,
                                                                             SelfData self, PendingIntent pIntent, Group group, Bitmap largeBitmap, String senderName) {

        // The key for the cached style: the answer id when an answer is given, otherwise the feed
        // id. For example, the answer overload passes its first comment and so keys by that
        // answer's id, while the question overload passes null and keys by the feed id.
        String notificationId = answerToDisplay == null ? feedToDisplay.getId() : answerToDisplay.getId();
        final String channelId = context.getString(R.string.notificationChannelId);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setOnlyAlertOnce(true)
                        .setContentTitle(notificationModel.getFeedData().getTitle())
                        .setContentIntent(pIntent)
                        .setLargeIcon(largeBitmap)
                        .setGroup(self.getId())
                        .setCategory("event")
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                        .setDefaults(Notification.DEFAULT_ALL);

        if (actionUpVote != null) {
            builder.addAction(actionUpVote);
        }
        if (actionAnswer != null)
            builder.addAction(actionAnswer);

        int feedType = notificationModel.getFeedData().getFeedType();
        if (feedType == 1 || feedType == 4 || feedType == 5) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            String text = notificationModel.getName() + " " + notificationModel.getMessage();
            style.bigText(text);
            style.setBigContentTitle(notificationModel.getFeedData().getTitle());

            builder.setContentText(text);

            builder.setStyle(style);
        } else {
            NotificationCompat.MessagingStyle style = Belravan.getExpandedNotificationStyle(notificationId);

            // The first message for a key creates a style owned by "Me" and stores it, so later
            // calls with the same key add to it.
            if (style == null) {
                Person.Builder personBuilder = new Person.Builder();
                Person person = personBuilder.setName("Me").build();

                style = new NotificationCompat.MessagingStyle(person);
                Belravan.setExpandedNotificationStyle(notificationId, style);
            }
            Person.Builder personBuilder = new Person.Builder();
            Person person = personBuilder.setName(senderName).build();


            // Each call adds one line attributed to senderName and stamped with the current device
            // time.
            style.addMessage(new NotificationCompat.MessagingStyle.Message(notificationModel.getMessage(), System.currentTimeMillis(), person));

            style.setConversationTitle(notificationModel.getFeedData().getTitle());
            builder.setStyle(Belravan.getExpandedNotificationStyle(notificationId));
            // The badge number is the count of messages cached under this key, so it grows with
            // each notification for the same feed or answer.
            builder.setNumber(Belravan.getExpandedNotificationStyle(notificationId).getMessages().size());
        }
        return builder;
    }

    /**
     * Builds the group summary for chat notifications under the given group key. The text is the
     * chat's message, or "New Message" when it is null, and it is shown both as content text and
     * in a BigTextStyle titled with the sender's name.
     */
    private static NotificationCompat.Builder buildSummaryNotificationForChat(Context context, GroupChat chat, Bitmap largeBitmap, String profileId, PendingIntent pIntent, String channelId) {
        String text;
        if (chat.getTextMessage() == null) {
            text = "New Message";
        } else {
            text = chat.getTextMessage();

        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle("New Message from "+chat.getProfileName())
                        .setGroupSummary(true)
                        .setLargeIcon(largeBitmap)
                        .setGroup(profileId)
                        .setAutoCancel(true)
                        .setContentText(text)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pIntent)
                        .setColor(ContextCompat.getColor(context, R.color.feedBlue))
                        .setDefaults(Notification.DEFAULT_ALL);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        style.setBigContentTitle("New Message from "+chat.getProfileName());
        builder.setStyle(style);
        return builder;
    }

    /**
     * Builds the group summary for feed and answer notifications, grouped under the self profile
     * id. Before N the sender name is put in front of the message, giving the summary the same
     * name-plus-message text the child layouts use. Types 1, 4 and 5 get a BigTextStyle. Other
     * types add a line to an InboxStyle cached per feed id, so each call adds one more line.
     */
    private static NotificationCompat.Builder buildSummaryNotification(Context context, NotificationModel notificationModel,
                                                                       Feed feed, Group group, Bitmap largeBitmap, String self, PendingIntent pIntent) {
        String text = notificationModel.getMessage();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            text = notificationModel.getName() + " " + text;
        }

        final String channelId = context.getString(R.string.notificationChannelId);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle(notificationModel.getFeedData().getTitle())
                        .setGroupSummary(true)
                        .setLargeIcon(largeBitmap)
                        .setGroup(self)
                        .setAutoCancel(true)
                        .setContentText(text)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pIntent)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                        .setDefaults(Notification.DEFAULT_ALL);

        int feedType = notificationModel.getFeedData().getFeedType();
        if (feedType == 1 || feedType == 4 || feedType == 5) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            style.setBigContentTitle(notificationModel.getFeedData().getTitle());

            builder.setContentText(text);
            builder.setStyle(style);
        } else {
            // The inbox style is looked up in Belravan by the feed id, and a new one is created
            // and stored the first time that feed is seen.
            NotificationCompat.InboxStyle style = Belravan.getInboxNotificationStyle(feed.getId());
            if (style == null) {
                style = new NotificationCompat.InboxStyle();
                Belravan.setInboxNotificationStyle(feed.getId(), style);
            }
            style.addLine(text);
            style.setBigContentTitle(notificationModel.getFeedData().getTitle());
            builder.setStyle(style);
        }
        return builder;
    }

    /**
     * Turns a drawable into a bitmap for use as a large icon. A BitmapDrawable that has a bitmap
     * returns it directly. Any other drawable is drawn onto a new ARGB_8888 bitmap at its
     * intrinsic size, or onto a 1 by 1 bitmap when either dimension is zero or negative, as for
     * drawables with no natural size. A null drawable fails the instanceof test and then throws at
     * getIntrinsicWidth.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw at its old bounds, possibly
        // empty, and leave the bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows a generic campaign notification. It uses the app launcher icon as the large picture
     * and posts a summary with the same version rules as the answer overload. For feed type 11 it
     * adds a join-group action. It then posts a text notification keyed by the campaign id hash,
     * or hands off to the image path.
     */
    public static void buildGenericNotification(final Context context, NotificationModel notificationModel, GenericNotificationData genericNotificationData) {

        final String channelId = context.getString(R.string.notificationChannelId);
        int feedType = notificationModel.getFeedData().getFeedType();
        PendingIntent pendingIntent;
        pendingIntent = NotificationPendingIntents.createPendingIntentForGeneric(
                context, notificationModel, genericNotificationData, feedType,
                notificationModel.getFeedData().getProfileId()
        );
        // The group key used for summary and child is the feed data's profile id, so both bundle
        // under the same key.
        String self = notificationModel.getFeedData().getProfileId();


        Bitmap largeBitmap;
        // drawableToBitmap draws non-bitmap drawables onto a canvas, so a launcher icon of any
        // drawable type still becomes a Bitmap.
        largeBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

        NotificationCompat.Builder summaryBuilder = buildGenericSummaryNotification(context, notificationModel, largeBitmap,
                self, pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(channelId, context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
            } else {
                NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
            }
        } else {
            if (notificationModel.getImage() == null) {
                NotificationManagerCompat.from(context).notify("com.belravan.unnayan.summary".hashCode(), summaryBuilder.build());
            }
        }

        List<NotificationCompat.Action> actions = new ArrayList<>();
        // feed type 11 invites the user to join a group
        if (feedType == 11) {
            PendingIntent actionJoinGroupIntent = NotificationPendingIntents.getIntentForJoinGroup(context, notificationModel, genericNotificationData);
            NotificationCompat.Action actionJoinGroup = new NotificationCompat.Action(R.drawable.joingroup, context.getString(R.string.join_group_button_text_view), actionJoinGroupIntent);
            actions.add(actionJoinGroup);
        }
        if (notificationModel.getImage() == null) {
            NotificationCompat.Builder builder = buildGenericNotificationForNougat(context, notificationModel, actions, pendingIntent, largeBitmap);

            // The dismiss intent carries both the campaign id and the feed notification id; the
            // campaign id hash is its request code, with FLAG_ONE_SHOT.
            Intent notificationDismissedIntent=NotificationDismissedReceiver.getIntent(context,
                    genericNotificationData.getCampaign().getId(),
                    notificationModel.getFeedData().getFeedNotificationId());
                builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(),
                        genericNotificationData.getCampaign().getId().hashCode(),
                        notificationDismissedIntent,
                        PendingIntent.FLAG_ONE_SHOT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Keyed by the campaign id hash, so a second notification for the same campaign
                // replaces the first.
                createNotificationChannel(channelId, context).notify(genericNotificationData.getCampaign().getId().hashCode(), builder.build());
            } else {
                NotificationManagerCompat.from(context).notify(genericNotificationData.getCampaign().getId().hashCode(), builder.build());
            }
        } else {
            buildImageGenericNotification(context, notificationModel, actions, pendingIntent, genericNotificationData, largeBitmap, notificationModel.getImage());
        }
    }

    /**
     * Builds the summary for generic notifications: the message alone, with no sender-name prefix
     * on any version, in a BigTextStyle titled with the feed title and grouped under the given
     * key.
     */
    private static NotificationCompat.Builder buildGenericSummaryNotification(Context context, NotificationModel notificationModel,
                                                                              Bitmap largeBitmap, String self, PendingIntent pIntent) {
        String text = notificationModel.getMessage();

        final String channelId = context.getString(R.string.notificationChannelId);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle(notificationModel.getFeedData().getTitle())
                        .setGroupSummary(true)
                        .setLargeIcon(largeBitmap)
                        .setGroup(self)
                        .setAutoCancel(true)
                        .setContentText(text)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pIntent)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                        .setDefaults(Notification.DEFAULT_ALL);


        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        style.bigText(text);
        style.setBigContentTitle(notificationModel.getFeedData().getTitle());

        builder.setContentText(text);
        builder.setStyle(style);

        return builder;
    }

    /**
     * Posts the big-picture generic notification once Picasso has loaded url at 256 by 256, or the
     * text layout if the load fails. Both go under the campaign id hash plus the hash of
     * "bigpicture". Unlike the feed image paths, the load starts directly, not through a
     * main-looper Handler, so this must run on the main thread, where Picasso requires
     * into(Target).
     */
    private static void buildImageGenericNotification(final Context context, final NotificationModel notificationModel,
                                                      final List<NotificationCompat.Action> actions, final PendingIntent pIntent,
                                                      final GenericNotificationData genericNotificationData,
                                                      final Bitmap largeBitmap, String url) {
        final String text = notificationModel.getMessage();
        final String channelId = context.getString(R.string.notificationChannelId);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(notificationModel.getFeedData().getTitle());
        style.setSummaryText(text);

        // This reuses the imageNotificationTarget field of the feed image path, so the latest
        // request of either kind is the one the field keeps alive.
        imageNotificationTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                style.bigPicture(bitmap);

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.mipmap.notification_icon)
                                .setOnlyAlertOnce(true)
                                .setContentIntent(pIntent)
                                .setLargeIcon(largeBitmap)
                                .setContentTitle(notificationModel.getFeedData().getTitle())
                                .setContentText(text)
                                .setGroup(notificationModel.getFeedData().getProfileId())
                                .setCategory("event")
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                                .setDefaults(Notification.DEFAULT_ALL);

                // Every action in the list is added in order; for campaigns this is the join-group
                // action when the feed type asked for it, and otherwise nothing.
                if (actions != null) {
                    for (NotificationCompat.Action action : actions) {
                        builder.addAction(action);
                    }
                }


                builder.setStyle(style);

                // Only the success branch sets a delete intent, with the same campaign and feed
                // notification ids as the text path.
                Intent notificationDismissedIntent=NotificationDismissedReceiver.getIntent(context,
                        genericNotificationData.getCampaign().getId(),
                        notificationModel.getFeedData().getFeedNotificationId());
                builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(),
                        genericNotificationData.getCampaign().getId().hashCode(),
                        notificationDismissedIntent,
                        PendingIntent.FLAG_ONE_SHOT));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(channelId, context).notify(genericNotificationData.getCampaign().getId().hashCode() + "bigpicture".hashCode(), builder.build());
                } else {
                    NotificationManagerCompat.from(context).notify(genericNotificationData.getCampaign().getId().hashCode() + "bigpicture".hashCode(), builder.build());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // As in the feed image path, a failed load falls back to the text layout.
                NotificationCompat.Builder builder = buildGenericNotificationForNougat(context, notificationModel, actions, pIntent, largeBitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(channelId, context).notify(genericNotificationData.getCampaign().getId().hashCode() + "bigpicture".hashCode(), builder.build());
                } else {
                    NotificationManagerCompat.from(context).notify(genericNotificationData.getCampaign().getId().hashCode() + "bigpicture".hashCode(), builder.build());
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // The static field is passed directly; it still points to the target made just above
        // unless another call has replaced it in between.
        Picasso.with(context)
                .load(url)
                .resize(256, 256)
                .into(imageNotificationTarget);

    }

    /**
     * Builds, without posting, the text layout for a generic notification: the title, the tap
     * intent, the launcher icon, every action in the list, and a BigTextStyle with the message
     * alone.
     */
    @NonNull
    private static NotificationCompat.Builder buildGenericNotificationForNougat(Context context,
                                                                                NotificationModel notificationModel,
                                                                                List<NotificationCompat.Action> actions,
                                                                                PendingIntent pIntent, Bitmap largeBitmap) {
        final String channelId = context.getString(R.string.notificationChannelId);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setOnlyAlertOnce(true)
                        .setContentTitle(notificationModel.getFeedData().getTitle())
                        .setContentIntent(pIntent)
                        .setLargeIcon(largeBitmap)
                        .setGroup(notificationModel.getFeedData().getProfileId())
                        .setCategory("event")
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryNew))
                        .setDefaults(Notification.DEFAULT_ALL);

        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        String text = notificationModel.getMessage();
        style.bigText(text);
        style.setBigContentTitle(notificationModel.getFeedData().getTitle());

        builder.setContentText(text);
        builder.setStyle(style);

        return builder;
    }

    /**
     * Reports that a notification was opened or dismissed by posting a status code with the
     * notification id and account id to the server. A null context or id makes it return without a
     * call. Results are only logged; a token refresh makes it call itself again so the request is
     * retried once with the new token.
     */
    public static void sendNotificationOpenStatusIfAvailable(final Context context, final String notificationId, final boolean toUpdateOpen) {

        if (context == null || notificationId == null)
            return;

        // The notification info string comes from a string resource and is passed to
        // postNotificationStatus as its first argument.
        String notificationInfo = context.getString(R.string.NOTIFICATION_INFO);
        String accountId = SharedPref.getAccountId(context);
        // The access token is read on each call, so the retry after a refresh sends the new token.
        String authorization = TokenSecurityUtility.getAccessToken(context);
        // 3 marks the notification as opened, 4 as dismissed
        int statusCode = toUpdateOpen ? 3 : 4;


        ServerInterface.doServerCall(context, Belravan.getServer().postNotificationStatus(notificationInfo, authorization, notificationId, accountId, statusCode), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                CustomLog.getInstance().d("sendNotificationOpenStatusIfAvailable", "success");

            }

            @Override
            public void onTokenRefreshed() {
                // Each refresh causes exactly one new attempt with the same arguments, and that
                // attempt reads the token and account id again.
                sendNotificationOpenStatusIfAvailable(context, notificationId, toUpdateOpen);
            }

            @Override
            public void onSpecialSuccess(String result) {

            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Generic and custom failures are only logged; nothing is queued, so the status is
                // not retried later.
                CustomLog.getInstance().d("sendNotificationOpenStatusIfAvailable", e.getLocalizedMessage());

            }

            @Override
            public void onFailedCustom(GeneralException e) {
                CustomLog.getInstance().d("sendNotificationOpenStatusIfAvailable", e.getLocalizedMessage());

            }

            @Override
            public void onNoNetworkFound() {
                CustomLog.getInstance().d("sendNotificationOpenStatusIfAvailable", "No Network found");

            }
        });
    }
}
