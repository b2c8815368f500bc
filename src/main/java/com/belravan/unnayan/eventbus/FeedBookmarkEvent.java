/*
 * Carries the outcome of a bookmark action on either a feed or an answer, together with the list
 * position and screen code passed in by whoever builds it. Four constructors choose between a feed
 * and an answer, and between an explicit success flag and an exception. Each constructor sets only
 * one of feed or answer, so the other getter returns null. There are no setters, so every value
 * stays as it was built.
 */
package com.belravan.unnayan.eventbus;

import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;

public class FeedBookmarkEvent {

    private Feed feed;
    private FeedAnswer answer;
    private boolean isSuccess;
    private boolean isBookmarked;
    private Exception exception;
    private int positionInList;
    private int screenFrom;

    /**
     * Success or plain failure for an answer; exception stays null and getFeed() returns null for
     * events built here.
     */
    public FeedBookmarkEvent(boolean isBookmarked, boolean isSuccess, FeedAnswer answer, int positionInList, int screen) {
        this.isSuccess = isSuccess;
        this.isBookmarked = isBookmarked;
        this.answer = answer;
        this.positionInList = positionInList;
        this.screenFrom = screen;
    }

    public FeedBookmarkEvent(boolean isBookmarked, boolean isSuccess, Feed feed, int positionInList, int screen) {
        this.isSuccess = isSuccess;
        this.isBookmarked = isBookmarked;
        this.feed = feed;
        this.positionInList = positionInList;
        this.screenFrom = screen;
    }

    /**
     * Failure carrying its cause: isSuccess is fixed to false whatever the caller intended, and
     * feed stays null.
     */
    public FeedBookmarkEvent(boolean isBookmarked, FeedAnswer answer, Exception exception, int positionInList, int screen) {
        this.isSuccess = false;
        this.isBookmarked = isBookmarked;
        this.answer = answer;
        this.exception = exception;
        this.positionInList = positionInList;
        this.screenFrom = screen;
    }

    /**
     * Same failure form as the answer variant, but getAnswer() returns null here.
     */
    public FeedBookmarkEvent(boolean isBookmarked, Feed feed, Exception exception, int positionInList, int screen) {
        this.isSuccess = false;
        this.isBookmarked = isBookmarked;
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

    public FeedAnswer getAnswer() {
        return answer;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public int getScreenFrom() {
        return screenFrom;
    }

}
