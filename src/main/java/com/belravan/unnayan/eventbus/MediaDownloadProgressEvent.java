/*
 * Carries download progress for a group message, keyed by message id and group id. It is built
 * either from raw ids, which leaves getChat() null, or from a GroupChat whose ids are copied in.
 * Progress and group id can be replaced later through setters.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.GroupChat;

/**
 * Event used when a group media is being downloaded
 */
public class MediaDownloadProgressEvent {

    private String mMid;

    private String mGid;

    private int mDownloadProgress;

    private GroupChat chat;

    public MediaDownloadProgressEvent(String Mid, String Gid, int Progress){
        this.mMid = Mid;
        this.mGid = Gid;
        this.mDownloadProgress = Progress;
    }

    /**
     * Also passes the progress to the chat's own setDownloadProgress, so building this event
     * touches the given GroupChat. A null groupChat throws NullPointerException at that call.
     */
    public MediaDownloadProgressEvent(GroupChat groupChat, int progress){
        this.chat = groupChat;
        chat.setDownloadProgress(progress);
        this.mMid = groupChat.getId();
        this.mGid = groupChat.getGroupId();
        this.mDownloadProgress = progress;
    }

    public GroupChat getChat() {
        return chat;
    }

    public String getGid() {
        return mGid;
    }

    public void setGid(String gid) {
        this.mGid = gid;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public String getMid() {
        return mMid;
    }
}
