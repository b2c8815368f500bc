/*
 * Carries a status code for a group message's media, along with the message and group ids. It is
 * built from raw ids, which leaves getChat() null, or from a GroupChat whose id and group id are
 * copied in. Ids and status can be replaced through setters after construction, and the message id
 * getter is named getmMid.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

/**
 * Event sent when the status of a media is updated
 */
public class MediaStatusUpdateEvent {

    private String mMid;

    private String mGid;

    private int statusUpdate;

    private GroupChat chat;

    public MediaStatusUpdateEvent(String Mid, String Gid, int toSet){
        this.mMid = Mid;
        this.mGid = Gid;
        this.statusUpdate = toSet;
    }

    /**
     * A null groupChat throws NullPointerException on the first getter call.
     */
    public MediaStatusUpdateEvent(GroupChat groupChat, int toSet){
        this.chat = groupChat;
        this.mMid = groupChat.getId();
        this.mGid = groupChat.getGroupId();
        this.statusUpdate = toSet;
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

    public int getStatusUpdate() {
        return statusUpdate;
    }

    public void setStatusUpdate(int statusUpdate) {
        this.statusUpdate = statusUpdate;
    }

}
