/*
 * Carries the result of an up or down vote on a feed, with the list position and screen code
 * supplied by the poster. One constructor takes an explicit success flag and leaves exception
 * null. The other stores the exception and fixes isSuccess to false. No setters exist, so values
 * stay as built.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.feed.Feed;

public class FeedVoteEvent {

    private Feed feed;
    private boolean isSuccess;
    private Exception exception;
    /**
     * Stored as given by both constructors, so the attempted vote direction is still readable on a
     * failure event.
     */
    private boolean isUpVoted;
    private int positionInList;
    private int screenFrom;

    public FeedVoteEvent(boolean isUpVoted, boolean isSuccess, Feed feed, int positionInList, int screen) {
        this.isSuccess = isSuccess;
        this.isUpVoted = isUpVoted;
        this.feed = feed;
        this.positionInList = positionInList;
        this.screenFrom = screen;
    }

    public FeedVoteEvent(boolean isUpVoted, Feed feed, Exception exception, int positionInList, int screen) {
        this.isSuccess = false;
        this.isUpVoted = isUpVoted;
        this.feed = feed;
        this.exception = exception;
        this.positionInList = positionInList;
        this.screenFrom = screen;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public Feed getFeed() {
        return feed;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isUpVoted() {
        return isUpVoted;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public int getScreenFrom() {
        return screenFrom;
    }
}
