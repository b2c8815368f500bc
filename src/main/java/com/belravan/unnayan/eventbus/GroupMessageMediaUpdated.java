package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

/**
 * Event used when the media of a group message has been updated
 */
public class GroupMessageMediaUpdated {

    private GroupChat mGroupChat;

    /**
     * Carries the chat object itself, not a copy of its fields.
     */
    public GroupMessageMediaUpdated(GroupChat groupChat) {
        mGroupChat = groupChat;
    }

    public GroupChat getGroupChat() {
        return mGroupChat;
    }
}
