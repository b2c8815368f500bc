package com.belravan.unnayan.model.feed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page of answers of one feed, with their authors, the viewer's up-votes, the viewer and
 * whether they are admin; notifications also carry the feed the answers belong to.
 */
public class AnswerData {
    private ArrayList<FeedAnswer> comments;
    private HashMap<String, FeedProfile> profiles;
    private HashMap<String, Boolean> selfUpvotes;
    private SelfData self;
    private boolean admin;
    private Feed notificationFeed;

    public ArrayList<FeedAnswer> getComments() {
        return comments;
    }

    public HashMap<String, FeedProfile> getProfiles() {
        return profiles;
    }

    public HashMap<String, Boolean> getSelfUpvotes() {
        return selfUpvotes;
    }

    public SelfData getSelf() {
        return self;
    }

    public boolean is_admin() {
        return admin;
    }

    public Feed getNotificationFeed() {
        return notificationFeed;
    }
}
