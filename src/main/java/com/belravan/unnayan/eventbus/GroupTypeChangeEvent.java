package com.belravan.unnayan.eventbus;

/**
 * event to notify that group type has been changed
 */
public class GroupTypeChangeEvent {

    private String mGid;
    private Boolean mType;

    /**
     * Type is a boxed Boolean, so null is a third state beside true and false.
     */
    public GroupTypeChangeEvent(String gid, Boolean type){
        mGid = gid;
        mType = type;
    }

    public String getGid() {
        return mGid;
    }

    public Boolean getType() {
        return mType;
    }
}
