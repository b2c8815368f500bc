package com.belravan.unnayan.model.feed;

/**
 * Reply of the feed server calls that return a FeedData.
 */
public class FeedBase {
    private FeedData data;

    public FeedData getData() {
        return data;
    }
}
