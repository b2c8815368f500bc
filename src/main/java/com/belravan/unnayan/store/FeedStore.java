/*
 * Holds process-wide feed state in static fields: profiles keyed by id, the signed-in user's
 * SelfData and admin flag, and three maps of ids the user follows, has bookmarked or has upvoted.
 * The add methods merge whole maps with putAll, skip a null argument, and let incoming entries
 * overwrite existing keys. The update methods toggle one id by storing true or removing the key.
 * Getters hand out the live maps, so changes made through them alter the store itself.
 */
package com.belravan.unnayan.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belravan.unnayan.model.feed.FeedProfile;
import com.belravan.unnayan.model.feed.SelfData;

import java.util.HashMap;

public class FeedStore {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private FeedStore() {

    }

    @NonNull
    private static final HashMap<String, FeedProfile> mProfiles = new HashMap<>();
    /**
     * Null until setSelfData is called, so callers must check it.
     */
    @Nullable
    private static SelfData mSelfData;
    /**
     * False until setAdmin is called.
     */
    private static boolean isAdmin;
    @NonNull
    private static final HashMap<String, Boolean> mSelfFollows = new HashMap<>();
    @NonNull
    private static final HashMap<String, Boolean> mSelfBookmarks = new HashMap<>();
    @NonNull
    private static final HashMap<String, Boolean> mSelfAnswerUpVotes = new HashMap<>();

    @NonNull
    public static HashMap<String, FeedProfile> getProfiles() {
        return mProfiles;
    }

    @Nullable
    public static SelfData getSelfData() {
        return mSelfData;
    }

    public static void setSelfData(@Nullable SelfData selfData) {
        FeedStore.mSelfData = selfData;
    }

    public static boolean isAdmin() {
        return isAdmin;
    }

    public static void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    @NonNull
    public static HashMap<String, Boolean> getSelfFollows() {
        return mSelfFollows;
    }

    @NonNull
    public static HashMap<String, Boolean> getSelfBookmarks() {
        return mSelfBookmarks;
    }

    @NonNull
    public static HashMap<String, Boolean> getSelfAnswerUpVotes() {
        return mSelfAnswerUpVotes;
    }

    /**
     * A null map is ignored; on a duplicate id the incoming profile replaces the stored one.
     */
    public static void addProfiles(HashMap<String, FeedProfile> profiles) {
        if (profiles != null)
            mProfiles.putAll(profiles);
    }

    public static void addUpVotes(HashMap<String, Boolean> upVotes) {
        if (upVotes != null)
            mSelfAnswerUpVotes.putAll(upVotes);
    }

    public static void addFollows(HashMap<String, Boolean> follows) {
        if (follows != null)
            mSelfFollows.putAll(follows);
    }

    public static void addBookmarks(HashMap<String, Boolean> bookmarks) {
        if (bookmarks != null)
            mSelfBookmarks.putAll(bookmarks);
    }

    /**
     * This method stores only true, so key presence marks a follow: updateSelfFollows("x", true)
     * adds x, and updateSelfFollows("x", false) removes the key rather than storing false.
     */
    public static void updateSelfFollows(String entityId, boolean follow) {
        if (follow) {
            mSelfFollows.put(entityId, true);
        } else {
            mSelfFollows.remove(entityId);
        }
    }

    public static void updateSelfAnswerUpVotes(String entityId, boolean upVote) {
        if (upVote) {
            mSelfAnswerUpVotes.put(entityId, true);
        } else {
            mSelfAnswerUpVotes.remove(entityId);
        }
    }

    public static void updateSelfBookmarks(String entityId, boolean bookmark) {
        if (bookmark) {
            mSelfBookmarks.put(entityId, true);
        } else {
            mSelfBookmarks.remove(entityId);
        }
    }

}
