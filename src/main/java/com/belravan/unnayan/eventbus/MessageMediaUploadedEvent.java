/*
 * Signals that a message's media was uploaded, identified by message and group ids. It is built
 * from the ids or from a GroupChat whose ids are copied in; getChat() stays null unless the
 * GroupChat constructor was used.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

/**
 * This class is used to notify that message media has been uploaded.
 */
public class MessageMediaUploadedEvent {

    private String mMid;

    private String mGid;

    private GroupChat chat;

    /**
     * Takes the group id first and the message id second, the reverse of the sibling events that
     * take the message id first.
     */
    public MessageMediaUploadedEvent(String gid, String Mid){
        this.mGid = gid;
        this.mMid = Mid;
    }

    public MessageMediaUploadedEvent(GroupChat groupChat){
        this.chat = groupChat;
        this.mMid = groupChat.getId();
        this.mGid = groupChat.getGroupId();
    }

    public GroupChat getChat() {
        return chat;
    }

    public String getGid() {
        return mGid;
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        this.mMid = mid;
    }

    public void setGid(String gid) {
        this.mGid = gid;
    }
}
