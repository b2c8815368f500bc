/*
 * Sends one analytics event per user action through the Belravan singleton's trackEvent. Each
 * static tracker picks a category, takes its action string from ActionName, and labels the event
 * with the full class name of the calling Activity. CONTROL covers the group, member and profile
 * actions and the rating prompt, while CHAT covers the four chat actions. The methods share no
 * state besides the ActionName strings and keep no record of what was sent.
 */
package com.belravan.unnayan.analytics;

import android.app.Activity;
import android.content.Context;

import com.belravan.unnayan.Belravan;

public class GoogleAnalytics {

    /**
     * The Context must be an Activity: the cast throws ClassCastException for any other context
     * before trackEvent runs, even though getClass would work on any object. The same category,
     * action and label steps repeat in every tracker below.
     */
    public static void trackMakeAdmin(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.makeAdmin;
        // getName gives the package-qualified class name, so each screen shows up under its own
        // label.
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * Removal is recorded under its own removeAdmin action in CONTROL, apart from makeAdmin.
     */
    public static void trackRemoveAdmin(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.removeAdmin;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * A ban is logged as banUser, while lifting one goes through trackUnbanUser with unBanUser, so
     * the two directions are counted separately.
     */
    public static void trackBanUser(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.banUser;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * Profile and group name edits use separate actions, profileNameEdit here and groupNameEdit in
     * the next tracker.
     */
    public static void trackProfileNameEdit(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.profileNameEdit;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    public static void trackGroupNameEdit(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.groupNameEdit;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * The rating tap is kept under CONTROL like the group actions, not under a category of its
     * own.
     */
    public static void trackRateUsOnPlayStore(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.rateUsOnPlayStore;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    public static void trackUnbanUser(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.unBanUser;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * Leaving a group and deleting one are counted apart, as leaveGroup and deleteGroup.
     */
    public static void trackLeaveGroup(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.leaveGroup;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * Muting sends muteGroup; its opposite is trackUnMuteGroup.
     */
    public static void trackMuteGroup(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.muteGroup;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }


    public static void trackDeleteGroup(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.deleteGroup;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * This records the shareGroup action name, so share taps are distinguishable from unmute
     * events in the data.
     */
    public static void trackShareGroup(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        // ActionName.shareGroup holds the string "shareGroup", so this event carries its own
        // action name.
        String action = ActionName.shareGroup;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }


    public static void trackUnMuteGroup(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        // Sends "unMuteGroup"; unmute and mute events have separate action names.
        String action = ActionName.unMuteGroup;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * One action covers the conversion in either direction, so the event does not say which way
     * the group was switched.
     */
    public static void trackOneWayTwoWayConvert(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.oneWayTwoWayConvert;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    public static void trackDeleteUser(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        // Uses the deleteUser action name, so user deletions are recorded apart from group
        // deletions.
        String action = ActionName.deleteUser;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * Group and profile picture changes each have their own action, and both go under CONTROL.
     */
    public static void trackChangeGroupPicture(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.changeGroupPicture;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    public static void trackChangeProfilePicture(Context context) {
        String category = Belravan.EventCategory.CONTROL;
        String action = ActionName.changeProfilePicture;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * From here on the trackers use the CHAT category; this one sends playAudio, whose field name
     * differs from the method name.
     */
    public static void trackAudioPlay(Context context) {
        String category = Belravan.EventCategory.CHAT;
        String action = ActionName.playAudio;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }


    /**
     * The full-screen image tap is another CHAT event with its own action string.
     */
    public static void trackImageFullScreenOpenTap(Context context) {
        String category = Belravan.EventCategory.CHAT;
        String action = ActionName.imageFullScreenOpenTap;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * The action string is groupChatOpen, not the method's wording.
     */
    public static void trackGroupChatOpening(Context context) {
        String category = Belravan.EventCategory.CHAT;
        String action = ActionName.groupChatOpen;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }

    /**
     * The label is still the Activity class, so plugin share taps made on one screen all share a
     * single label.
     */
    public static void trackPluginShareButtonTap(Context context) {
        String category = Belravan.EventCategory.CHAT;
        String action = ActionName.pluginShareButtonTap;
        String label = ((Activity) context).getClass().getName();
        Belravan
                .getInstance()
                .trackEvent(category, action, label);

    }


    /**
     * Each action string spells its own field name, so a value in the analytics data maps straight
     * back to a field. The fields are public, static and not final, and each tracker reads its
     * field at call time.
     */
    public static class ActionName {
        public static String groupChatOpen = "groupChatOpen";
        /**
         * The value matches the field name: unmute events are recorded as "unMuteGroup".
         */
        public static String unMuteGroup = "unMuteGroup";
        public static String shareGroup = "shareGroup";
        public static String deleteUser = "deleteUser";
        public static String playAudio = "playAudio";
        public static String makeAdmin = "makeAdmin";
        public static String removeAdmin = "removeAdmin";
        public static String banUser = "banUser";
        public static String unBanUser = "unBanUser";
        public static String leaveGroup = "leaveGroup";
        public static String deleteGroup = "deleteGroup";
        public static String muteGroup = "muteGroup";
        public static String changeProfilePicture = "changeProfilePicture";
        public static String changeGroupPicture = "changeGroupPicture";
        public static String rateUsOnPlayStore = "rateUsOnPlayStore";
        public static String groupNameEdit = "groupNameEdit";
        public static String profileNameEdit = "profileNameEdit";
        public static String imageFullScreenOpenTap = "imageFullScreenOpenTap";
        public static String oneWayTwoWayConvert = "oneWayTwoWayConvert";
        public static String pluginShareButtonTap = "pluginShareButtonTap";
    }


}
