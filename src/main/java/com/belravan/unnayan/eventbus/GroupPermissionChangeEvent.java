package com.belravan.unnayan.eventbus;

/**
 * Event used when a group permission has been changed.
 */
public class GroupPermissionChangeEvent {

    private String mGid;
    private String mPid;

    /**
     * Both the group id and the profile id are kept as given, with no checks.
     */
    public GroupPermissionChangeEvent(String gid, String pid) {
        this.mGid = gid;
        this.mPid = pid;
    }

    public String getGid() {
        return mGid;
    }

    public String getPid() {
        return mPid;
    }
}
