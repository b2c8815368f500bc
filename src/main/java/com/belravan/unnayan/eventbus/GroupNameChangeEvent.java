package com.belravan.unnayan.eventbus;

/**
 * Event to notify that group Name has been changed
 */
public class GroupNameChangeEvent {

    private String mGid;

    /**
     * Only the group id is sent; subscribers read the new name elsewhere.
     */
    public GroupNameChangeEvent(String gid){
        this.mGid = gid;
    }

    public String getGid() {
        return mGid;
    }
}
