/*
 * Copies the fragment's @State fields into a Bundle and back. save writes the superclass entries
 * first and then each of the ten fields under its own field name; restore reads the same ten
 * fields back and only then hands the bundle to the superclass. Every read and write goes through
 * the Injector.Helper held in H, which is built with this class's name as a string prefix and the
 * shared BUNDLERS map.
 */
package com.belravan.unnayan.activity.feed;

import android.os.Bundle;

import com.belravan.unnayan.model.feed.Tag;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedListFragment$$Icepick<T extends com.belravan.unnayan.activity.feed.FeedListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.feed.FeedListFragment$$Icepick.", BUNDLERS);

  /**
   * A null bundle means nothing was saved, so the target keeps its current field values and
   * super.restore is not reached. Each key here must match the one written in save, so renaming a
   * field on FeedListFragment means changing both methods.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.isFullScreenImageOpenedInFeed = H.getBoolean(state, "isFullScreenImageOpenedInFeed");
    target.tag = H.getParcelable(state, "tag");
    target.mode = H.getInt(state, "mode");
    target.isCustomFeeds = H.getBoolean(state, "isCustomFeeds");
    target.notificationId = H.getString(state, "notificationId");
    target.notificationDataId = H.getString(state, "notificationDataId");
    target.notificationRoute = H.getString(state, "notificationRoute");
    target.notificationType = H.getInt(state, "notificationType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putBoolean(state, "isFullScreenImageOpenedInFeed", target.isFullScreenImageOpenedInFeed);
    H.putParcelable(state, "tag", target.tag);
    H.putInt(state, "mode", target.mode);
    H.putBoolean(state, "isCustomFeeds", target.isCustomFeeds);
    H.putString(state, "notificationId", target.notificationId);
    H.putString(state, "notificationDataId", target.notificationDataId);
    H.putString(state, "notificationRoute", target.notificationRoute);
    H.putInt(state, "notificationType", target.notificationType);
  }
}
