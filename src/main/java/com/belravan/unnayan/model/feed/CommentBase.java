package com.belravan.unnayan.model.feed;

/**
 * Reply of the feed server calls that return a CommentData.
 */
public class CommentBase {
    private CommentData data;

    public CommentData getData() {
        return data;
    }
}
