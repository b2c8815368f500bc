/*
 * Carries a message id, a group id, a new body and a type, exactly as passed to the constructor,
 * and exposes them through getters only.
 */
package com.belravan.unnayan.eventbus;

/**
 * Event carrying the updated content of a group message
 */
public class GroupMessageContentUpdatedEvent {

    private String mMid;
    private String mGid;
    private String mBody;
    /**
     * Boxed, so a caller may pass null and getType() then returns null; unboxing that into an int
     * would throw.
     */
    private Integer mType;

    public GroupMessageContentUpdatedEvent(String mid, String gid, String body, Integer type){
        mMid = mid;
        mGid = gid;
        mBody = body;
        mType = type;
    }

    public String getMid() {
        return mMid;
    }

    public String getGid() {
        return mGid;
    }

    public String getBody() {
        return mBody;
    }

    public Integer getType() {
        return mType;
    }
}
