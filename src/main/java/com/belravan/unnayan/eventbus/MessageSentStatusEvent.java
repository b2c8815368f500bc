/*
 * Carries a sent-status code for a group message, with its message and group ids. It is built from
 * raw ids, which leaves getChat() null, or from a GroupChat whose id and group id are read once at
 * construction. Later changes to that chat's fields therefore do not alter the stored ids. Setters
 * allow the ids and status to be replaced.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

/**
 * Event to pass a message's sent status update
 */
public class MessageSentStatusEvent {

    private String mMid;

    private String mGid;

    private int sentStatus;

    private GroupChat chat;

    public MessageSentStatusEvent(String Mid, String Gid, int toSet){
        this.mMid = Mid;
        this.mGid = Gid;
        this.sentStatus = toSet;
    }

    /**
     * A null groupChat throws NullPointerException when its id is read.
     */
    public MessageSentStatusEvent(GroupChat groupChat, int toSet){
        this.chat = groupChat;
        this.mMid = groupChat.getId();
        this.mGid = groupChat.getGroupId();
        this.sentStatus = toSet;
    }

    public GroupChat getChat() {
        return chat;
    }

    public String getmMid() {
        return mMid;
    }

    public void setMid(String mid) {
        this.mMid = mid;
    }

    public String getGid() {
        return mGid;
    }

    public void setGid(String gid) {
        this.mGid = gid;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

}
