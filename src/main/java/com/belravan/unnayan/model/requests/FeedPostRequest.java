package com.belravan.unnayan.model.requests;

import com.belravan.unnayan.model.feed.FeedImageLink;

import java.util.List;

/**
 * Body of posting or editing a question (group, profile, text, images, tags), an answer (plus
 * the feed id) or a comment (plus the answer id).
 */
public class FeedPostRequest {
    private String gid;
    private String pid;
    private String text;
    private List<FeedImageLink> image;
    private String feedId;
    private String answerId;
    private List<String> tags;

    public FeedPostRequest(String gid, String pid, String text, List<FeedImageLink> image) {
        this.gid = gid;
        this.pid = pid;
        this.text = text;
        this.image = image;
    }

    public FeedPostRequest(String gid, String pid, String text, List<FeedImageLink> image, String feedId) {
        this(gid, pid, text, image);
        this.feedId = feedId;
    }

    public FeedPostRequest(String gid, String pid, String text, List<FeedImageLink> image, String feedId, String answerId) {
        this(gid, pid, text, image, feedId);
        this.answerId = answerId;
    }

    public String getText() {
        return text;
    }

    public List<FeedImageLink> getImage() {
        return image;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
