package com.belravan.unnayan.eventbus;

/**
 * Event to notify that profile pic has changed
 */
public class ProfilePicChangeEvent {

    private String mPid;
    private String mPicUrl;

    /**
     * The new URL is sent with the profile id.
     */
    public ProfilePicChangeEvent(String pid, String picUrl) {
        this.mPid = pid;
        this.mPicUrl = picUrl;
    }

    public String getPid() {
        return mPid;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

}
