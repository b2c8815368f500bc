/*
 * Keeps the fragment's @State fields across recreation by copying them to and from a Bundle. save
 * writes each field under its own key, and restore reads the same keys back in the same way. The
 * Helper H is built with this class's name and the BUNDLERS map, and it does the typed put and get
 * for each key. A key added to one method must be added to the other with the same spelling, or
 * that field comes back at its default.
 */
package com.belravan.unnayan.activity.feed;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FeedDetailFragment$$Icepick<T extends FeedDetailFragment> extends Injector.Object<T> {
  /**
   * No entries are put into this map here, so each field goes through the Helper's typed put and
   * get.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.feed.FeedDetailFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is nothing to restore, so every field keeps its declared default,
    // such as needRefresh staying true.
    if (state == null) return;
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.upVoted = H.getBoolean(state, "upVoted");
    target.bookmarked = H.getBoolean(state, "bookmarked");
    target.feedPositionInAdapter = H.getInt(state, "feedPositionInAdapter");
    target.selfData = H.getParcelable(state, "selfData");
    target.comments = H.getParcelableArrayList(state, "comments");
    // profiles is stored as a Serializable, so the read is cast back to the HashMap type of the
    // field.
    target.profiles = (HashMap<String, com.belravan.unnayan.model.feed.FeedProfile>) H.getSerializable(state, "profiles");
    target.feed = H.getParcelable(state, "feed");
    target.needRefresh = H.getBoolean(state, "needRefresh");
    target.imageMaskUrl = H.getString(state, "imageMaskUrl");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putBoolean(state, "upVoted", target.upVoted);
    H.putBoolean(state, "bookmarked", target.bookmarked);
    H.putInt(state, "feedPositionInAdapter", target.feedPositionInAdapter);
    H.putParcelable(state, "selfData", target.selfData);
    H.putParcelableArrayList(state, "comments", target.comments);
    H.putSerializable(state, "profiles", target.profiles);
    H.putParcelable(state, "feed", target.feed);
    H.putBoolean(state, "needRefresh", target.needRefresh);
    H.putString(state, "imageMaskUrl", target.imageMaskUrl);
  }
}
