/*
 * Holds one feed question from the server, plus counters that can be changed in place on the
 * client. Gson leaves the transient glide model out of its JSON, so the image model has to be set
 * again with setTokenGlideModel after the feed is parsed.
 */
package com.belravan.unnayan.model.feed;

import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.model.GsonParcelable;

import java.util.Date;
import java.util.List;

/**
 * A question posted in a group's feed, with its images, tags and counters. The glide model for
 * its image is built on the client and not sent.
 */
public class Feed extends GsonParcelable {
    public static final Creator<Feed> CREATOR = creator(Feed.class);

    private String id;
    private String profileId;
    private String text;
    private List<FeedImageLink> image;
    private List<Tag> tags;
    private Date creationTime;
    private String timeString;
    /**
     * Starts from the server's count and is then adjusted through setNoOfComments or
     * incrementNoOfComments.
     */
    private int noOfComments;
    private int follows;
    /**
     * Null unless the reply or a caller sets it.
     */
    private String notificationGroupId;
    private transient FeedTokenGlideModel tokenGlideModel;

    public String getId() {
        return id;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<FeedImageLink> getImage() {
        return image;
    }

    public void setImage(List<FeedImageLink> image) {
        this.image = image;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public String getTimeString() {
        return timeString;
    }

    public int getNoOfComments() {
        return noOfComments;
    }

    public void setNoOfComments(int noOfComments) {
        this.noOfComments = noOfComments;
    }

    /**
     * Adds count, so a negative count lowers the total; for example, 5 with count 2 gives 7, and 7
     * with count -1 gives 6.
     */
    public void incrementNoOfComments(int count) {
        noOfComments += count;
    }

    public int getFollows() {
        return follows;
    }

    /**
     * Changes only the local count by one. Neither method clamps it, so each increase must be
     * matched by a decrease for the count to return to its earlier value.
     */
    public void increaseFollows() {
        follows++;
    }

    /**
     * Below zero is possible: a follows value of 0 becomes -1.
     */
    public void decreaseFollows() {
        follows--;
    }

    /** The group the feed belongs to, set for feeds that come with a notification. */
    public String getNotificationGroupId() {
        return notificationGroupId;
    }

    public void setNotificationGroupId(String notificationGroupId) {
        this.notificationGroupId = notificationGroupId;
    }

    public FeedTokenGlideModel getTokenGlideModel() {
        return tokenGlideModel;
    }

    public void setTokenGlideModel(FeedTokenGlideModel tokenGlideModel) {
        this.tokenGlideModel = tokenGlideModel;
    }
}
