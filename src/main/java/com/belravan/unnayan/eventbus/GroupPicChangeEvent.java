package com.belravan.unnayan.eventbus;

/**
 * Event to notify that group picture has been changed.
 */
public class GroupPicChangeEvent {

    private String mGid;

    /**
     * Only the group id is sent; the new picture is read elsewhere.
     */
    public GroupPicChangeEvent(String gid){
        this.mGid = gid;
    }

    public String getGid() {
        return mGid;
    }
}
