/*
 * Pairs a group id with an array of group messages; both have setters. The array is kept by
 * reference, so edits to it are shared with whoever built the event.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

public class ReceiveLocallyFetchedMessagesEvent {
    String mGroupId;
    GroupChat[] mGroupChats;

    public ReceiveLocallyFetchedMessagesEvent(String groupId, GroupChat[] groupChats) {
        mGroupId = groupId;
        mGroupChats = groupChats;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public GroupChat[] getGroupChats() {
        return mGroupChats;
    }

    public void setGroupChats(GroupChat[] groupChats) {
        mGroupChats = groupChats;
    }
}
