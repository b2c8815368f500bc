package com.belravan.unnayan.model.feed;

import java.util.HashMap;
import java.util.List;

/**
 * A page of replies (discussions) of one answer, with their authors and the viewer's up-votes.
 */
public class CommentData {
    private List<FeedAnswer> discussions;
    private HashMap<String, FeedProfile> profiles;
    private HashMap<String, Boolean> selfUpvotes;

    public List<FeedAnswer> getDiscussions() {
        return discussions;
    }

    public HashMap<String, FeedProfile> getProfiles() {
        return profiles;
    }

    public HashMap<String, Boolean> getSelfUpvotes() {
        return selfUpvotes;
    }
}
