/*
 * Holds one answer or reply, and both kinds are kept in the same lists. The static checks tell
 * them apart by the reply flag. The server fields are stored next to counters and display flags
 * that the client changes in place. The transient glide model is left out of Gson's JSON, so it
 * has to be set again after parsing.
 */
package com.belravan.unnayan.model.feed;

import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.model.GsonParcelable;

import java.util.Date;
import java.util.List;

/**
 * An answer to a feed question, or a reply (comment) to an answer when reply is set; replies
 * carry the id of their answer. The show* flags, the loaded-replies count and the glide model are
 * list state kept on the client.
 */
public class FeedAnswer extends GsonParcelable {
    public static final Creator<FeedAnswer> CREATOR = creator(FeedAnswer.class);

    private String id;
    private String feedId;
    /**
     * Links a reply to its answer; it can be set on the client with setAnswerId.
     */
    private String answerId;
    private String profileId;
    private String text;
    private List<FeedImageLink> image;
    private Date time;
    private String timeString;
    private int upVote;
    /**
     * The total number of replies the answer has.
     */
    private int noOfComments;
    /**
     * How many of those replies are already in the list. Comparing it with noOfComments gives how
     * many remain; for example, 3 of 10 leaves 7.
     */
    private int commentsLoaded;
    /**
     * Has no getter. It is set through setReply and read only by isThisAnswer and isThisReply.
     */
    private boolean reply;
    private boolean showAddReply;
    private boolean showHideReplies;
    private boolean showMoreReplies;
    private transient FeedTokenGlideModel tokenGlideModel;

    /** True for a list item that is an answer (not a reply). */
    public static boolean isThisAnswer(Object object) {
        // Returns false for null or for any other type, so a non-FeedAnswer item fails both
        // checks, while a FeedAnswer passes exactly one of them.
        return object instanceof FeedAnswer && !((FeedAnswer) object).reply;
    }

    /** True for a list item that is a reply to an answer. */
    public static boolean isThisReply(Object object) {
        return object instanceof FeedAnswer && ((FeedAnswer) object).reply;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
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

    public Date getTime() {
        return time;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public int getUpVote() {
        return upVote;
    }

    /**
     * Changes only the local up-vote count by one; decreaseUpVotes undoes it, and neither method
     * clamps the value.
     */
    public void increaseUpVotes() {
        upVote++;
    }

    public void decreaseUpVotes() {
        upVote--;
    }

    public int getNoOfComments() {
        return noOfComments;
    }

    public void setNoOfComments(int noOfComments) {
        this.noOfComments = noOfComments;
    }

    /**
     * Adds count to the reply total; for example, 4 with count 1 gives 5.
     */
    public void incrementNoOfComments(int count) {
        noOfComments += count;
    }

    public int getCommentsLoaded() {
        return commentsLoaded;
    }

    public void setCommentsLoaded(int commentsLoaded) {
        this.commentsLoaded = commentsLoaded;
    }

    /**
     * Adds count to the loaded count; for example, 3 loaded with count 5 gives 8, which leaves 2
     * of a noOfComments of 10 still to load.
     */
    public void incrementCommentsLoaded(int count) {
        commentsLoaded += count;
    }

    /**
     * Deciding whether this item counts as an answer or as a reply for the static checks.
     */
    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public boolean isShowAddReply() {
        return showAddReply;
    }

    public void setShowAddReply(boolean showAddReply) {
        this.showAddReply = showAddReply;
    }

    public boolean isShowHideReplies() {
        return showHideReplies;
    }

    public void setShowHideReplies(boolean showHideReplies) {
        this.showHideReplies = showHideReplies;
    }

    public boolean isShowMoreReplies() {
        return showMoreReplies;
    }

    public void setShowMoreReplies(boolean showMoreReplies) {
        this.showMoreReplies = showMoreReplies;
    }

    public FeedTokenGlideModel getTokenGlideModel() {
        return tokenGlideModel;
    }

    public void setTokenGlideModel(FeedTokenGlideModel tokenGlideModel) {
        this.tokenGlideModel = tokenGlideModel;
    }
}
