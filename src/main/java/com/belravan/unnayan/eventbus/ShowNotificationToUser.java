/*
 * Describes something to show the user: profile and group ids, a title, a message text and a
 * notification type string. The class defines two type names, bottomToast and materialDialog, but
 * the constructor accepts any string. Every value, including the cancelable flag, can be replaced
 * through setters.
 */
package com.belravan.unnayan.eventbus;

public class ShowNotificationToUser {
    String mProfileId;
    String mGroupId;
    String mMessage;
    String mTitle;
    /**
     * Starts true for every event, and only setIsCancelable changes it. Because it is boxed, it
     * can also be set to null.
     */
    Boolean mIsCancelable = true;
    String mNotificationType;
    public static String bottomToast = "bottomToast";
    public static String materialDialog = "materialDialog";

    /**
     * The notification type comes third, before the title and the message, so argument order
     * matters when all three are strings.
     */
    public ShowNotificationToUser(String profileId, String groupId, String notificationType, String title, String message) {
        mProfileId = profileId;
        mGroupId = groupId;
        mNotificationType = notificationType;
        mTitle = title;
        mMessage = message;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(String notificationType) {
        mNotificationType = notificationType;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public Boolean getIsCancelable() {
        return mIsCancelable;
    }

    public void setIsCancelable(Boolean isCancelable) {
        mIsCancelable = isCancelable;
    }
}
