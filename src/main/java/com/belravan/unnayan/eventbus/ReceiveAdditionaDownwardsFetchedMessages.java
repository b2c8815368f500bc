/*
 * Carries a group id and an array of fetched group messages. The array reference is stored and
 * returned as is, so changes made through it are seen by every holder.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

public class ReceiveAdditionaDownwardsFetchedMessages {
    String mGroupId;
    GroupChat[] mGroupChats;

    public ReceiveAdditionaDownwardsFetchedMessages(String groupId, GroupChat[] groupChats) {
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
