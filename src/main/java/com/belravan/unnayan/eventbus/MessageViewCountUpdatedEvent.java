/*
 * Pairs a message id with a view count; both are set in the constructor and can be replaced
 * through setters.
 */
package com.belravan.unnayan.eventbus;

public class MessageViewCountUpdatedEvent {

    private String mMid;
    /**
     * A primitive int, so it always holds a number and can never be null.
     */
    private int mViewCount;

    public MessageViewCountUpdatedEvent(String Mid, int viewCount){
        this.mMid = Mid;
        this.mViewCount = viewCount;
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        this.mMid = mid;
    }

    public int getViewCount() {
        return mViewCount;
    }

    public void setViewCount(int viewCount) {
        this.mViewCount = viewCount;
    }
}
