/*
 * Sends the text typed into a chat notification's inline reply field as a group message, then
 * clears that notification. getIntentForChatNotification puts the profile and group ids into an
 * intent for this service. onHandleIntent reads the reply from RemoteInput, looks up the profile,
 * and builds a text-only GroupChat with a hashed message id for GroupMessageHandler to send. The
 * group's notification is cancelled on every path past the null-intent check, and the summary
 * notification is cancelled once no expanded notification styles are left.
 */
package com.belravan.unnayan.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Audio;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.Photo;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.utility.Helper;

public class SendChatMessageService extends IntentService {

    private static final String TAG = SendChatMessageService.class.getCanonicalName();
    /**
     * Extra key for the id of the group the reply is for.
     */
    public static final String GROUP_DETAIL_ONLY_ID = "GROUP_DETAIL_ONLY_ID";
    /**
     * Extra key for the id of the profile that sends the reply.
     */
    public static final String EXTRA_PROFLE_ID = "extra_profile_id";
    public SendChatMessageService() {
        super("SendChatMessageService");
    }

    public static Intent getIntentForChatNotification(Context context, String profileId, String gid) {
        Intent i = new Intent(
                context,
                SendChatMessageService.class
        );
        i.putExtra(EXTRA_PROFLE_ID, profileId);
        i.putExtra(GROUP_DETAIL_ONLY_ID, gid);
        // Intent equality compares the action but not the extras. A timestamp action keeps
        // PendingIntents for different notifications from being merged and sharing the same
        // extras.
        i.setAction(Long.toString(System.currentTimeMillis()));
        return i;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService can deliver a null intent, and then there is nothing to send or cancel.
        if(intent == null) {
            return;
        }
        String profileId = intent.getStringExtra(EXTRA_PROFLE_ID);
        String groupId = intent.getStringExtra(GROUP_DETAIL_ONLY_ID);
        Profile profile = SharedPref.getParsedProfileById(this, SharedPref.getAccountId(this), profileId);
        CharSequence chatMessage = getMessageText(intent);
        // If the profile is unknown or no reply text is present, the notification is still cleared
        // so it does not stay on screen.
        if(profile == null || chatMessage == null) {
            cancelNotification(groupId);
            return;
        }
        int roleType = profile.getRoleType();
        String profileName = profile.getProfileName();
        String profileDetailPictureURL = profile.getPic();
        createAndSendTextMessage(chatMessage.toString(), groupId, profileId, profileName,profileDetailPictureURL, roleType);
        cancelNotification(groupId);
    }

    private CharSequence getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // This key has to be the same one used for the RemoteInput in the notification, or the
            // reply reads as null.
            return remoteInput.getCharSequence("key_text_reply");
        }
        return null;
    }
    private void createAndSendTextMessage(String message,String groupId, String profileId, String profileName, String profileDetailPictureURL,int roleType) {
        // Only text is sent, so the photo and audio parts are left empty and the read, view and
        // resend counters start at zero.
        Photo emptyPhoto = new Photo(null);
        Audio emptyAudio = new Audio(null);
        int memberType = SharedPref.getGroupMemberType(this, profileId, groupId);
        int readCount = 0;
        int viewCount = 0;
        int resendCount = 0;
        // Reply text made only of spaces becomes an empty string, and that empty string is still
        // sent.
        String message1 = message.trim();
        final GroupChat groupChat = new GroupChat(
                R.drawable.ic_cr_group_new,
                1,
                1,
                message1,
                emptyPhoto,
                emptyAudio,
                0.0,
                readCount,
                viewCount,
                resendCount,
                false,
                null);
        // The same millisecond value goes into the message time and into the seed for the message
        // id.
        double messageTime = System.currentTimeMillis();
        String mid = generateMid(messageTime, profileId, groupId);
        groupChat.setGroupId(groupId);
        groupChat.setProfileId(profileId);
        groupChat.setProfileName(profileName);
        groupChat.setId(mid);
        groupChat.setRoleType(roleType);
        groupChat.setMemberType(memberType);
        groupChat.setMessageTime(messageTime);
        groupChat.setSenderProfilePictureUrl(profileDetailPictureURL);
        GroupMessageHandler.sendGroupMessage(groupChat, true, true);
    }

    private String generateMid(double time, String profileId, String gid) {
        // The source joins the ids, the double's text form and a whole number from 0 to 9999. For
        // example, "p1", "g1", 1.7E12 and 42.0 give "p1g11.7E1242.0" before hashing.
        double random = Math.floor(Math.random()*10000);
        String source = profileId +gid+time+random;
        return Helper.computeHash(source);
    }
    private void cancelNotification(String gid) {
        // Cancels the notification whose id is the group id's hashCode.
        NotificationManagerCompat.from(getApplicationContext()).cancel(gid.hashCode());
        Belravan.setExpandedNotificationStyle(gid, null);
        Belravan.removeExpandedNotificationStyle(gid);
        // The shared summary notification is removed only when no other group still has an
        // expanded style recorded.
        if(Belravan.getExpandedNotificationStyles().size() == 0)
        {
            NotificationManagerCompat.from(getApplicationContext()).cancel("com.belravan.unnayan.summary".hashCode());
        }
    }
}
