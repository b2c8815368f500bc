/*
 * Records the delivery state of one message for one profile in one group, with a status taken from
 * the STATUS constants.
 */
package com.belravan.unnayan.model;

public class MessageSeen {
    String mId, mMessageId, mGroupId, mProfileId;
    Integer mStatus;

    /**
     * mId is not an argument here and stays null until setId is called.
     */
    public MessageSeen(String messageId, String profileId, String groupId, Integer status) {
        mMessageId = messageId;
        mGroupId = groupId;
        mProfileId = profileId;
        mStatus = status;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        mStatus = status;
    }

    /**
     * The values rise from 0 when not yet sent to 3 once the user has seen the message, so a
     * larger number means a later delivery stage.
     */
    public static class STATUS {
        public static final int NOTSENT = 0;
        public static final int SERVER_RECEIVED = 1;
        public static final int USER_RECEIVED = 2;
        public static final int USER_SEEN = 3;
    }
}
