package com.belravan.unnayan.eventbus;

/**
 * Event to signal the change in profile name
 */
public class ProfileNameChangeEvent {

    private String mPid;
    private String mName;

    /**
     * The id and the new name are sent together so no lookup is needed.
     */
    public ProfileNameChangeEvent(String pid, String name) {
        this.mPid = pid;
        this.mName = name;
    }

    public String getPid() {
        return mPid;
    }

    public String getName() {
        return mName;
    }

}
