package com.belravan.unnayan.model.feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of feeds: the feeds with, keyed by feed id, their top answer or bookmarked answers; the
 * authors by profile id; the viewer's follows, bookmarks and up-votes by item id; the viewer and
 * whether they are admin. Feeds sent with a notification also say whether the viewer up-voted or
 * bookmarked them, and a tag's page says how many follow the tag and whether the viewer does.
 */
public class FeedData {
    private List<Feed> feeds;
    private HashMap<String, FeedAnswer> comments;
    private HashMap<String, ArrayList<FeedAnswer>> bookmarkedAnswers;
    private HashMap<String, FeedProfile> profiles;
    private HashMap<String, Boolean> selfFollows;
    private HashMap<String, Boolean> selfBookmarks;
    private HashMap<String, Boolean> selfUpVotes;
    private SelfData self;
    private boolean admin;
    private boolean selfUpVotedFromNotification;
    private boolean bookmarkedFromNotification;
    private int noOfFollowers;
    private boolean following;

    public List<Feed> getFeeds() {
        return feeds;
    }

    public HashMap<String, FeedAnswer> getComments() {
        return comments;
    }

    public HashMap<String, ArrayList<FeedAnswer>> getBookmarkedAnswers() {
        return bookmarkedAnswers;
    }

    public HashMap<String, FeedProfile> getProfiles() {
        return profiles;
    }

    public HashMap<String, Boolean> getSelfFollows() {
        return selfFollows;
    }

    public HashMap<String, Boolean> getSelfBookmarks() {
        return selfBookmarks;
    }

    public HashMap<String, Boolean> getSelfUpVotes() {
        return selfUpVotes;
    }

    public SelfData getSelf() {
        return self;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isSelfUpVotedFromNotification() {
        return selfUpVotedFromNotification;
    }

    public boolean isBookmarkedFromNotification() {
        return bookmarkedFromNotification;
    }

    public int getNoOfFollowers() {
        return noOfFollowers;
    }

    public boolean isFollowing() {
        return following;
    }
}
