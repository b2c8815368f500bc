/*
 * Carries fetched group messages with a group id, a profile id and a count of newly added
 * messages, all replaceable through setters. The array is stored by reference, not copied.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

public class ReceiveAdditionalMessagesForTop {

    String mGroupId;
    GroupChat[] mGroupChats;
    String mProfileId;
    /**
     * Boxed Integer, so getNewlyAddedMessageCount() may return null, and unboxing that into an int
     * would throw NullPointerException.
     */
    Integer mNewlyAddedMessageCount;

    /**
     * Argument order is group id, profile id, the message array, then the count.
     */
    public ReceiveAdditionalMessagesForTop(String groupId,String profileId, GroupChat[] groupChats,Integer newlyAddedMessagesCount ) {
        mProfileId = profileId;
        mGroupId = groupId;
        mGroupChats = groupChats;
        mNewlyAddedMessageCount = newlyAddedMessagesCount;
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

    public GroupChat[] getGroupChats() {
        return mGroupChats;
    }

    public void setGroupChats(GroupChat[] groupChats) {
        mGroupChats = groupChats;
    }

    public void setNewlyAddedMessageCount(Integer newlyAddedMessageCount) {
        mNewlyAddedMessageCount = newlyAddedMessageCount;
    }

    public Integer getNewlyAddedMessageCount() {
        return mNewlyAddedMessageCount;
    }
}
