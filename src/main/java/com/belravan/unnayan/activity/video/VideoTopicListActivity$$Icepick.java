/*
 * Generated Icepick injector that saves VideoTopicListActivity's eleven @State fields into a
 * Bundle and restores them, with each field's name as its key. The five id and code strings go
 * through string helpers, the two flags through boolean helpers, and the plugin, chapter,
 * registration and group data through parcelable helpers. Save lets the superclass write first.
 * Restore returns at once on a null bundle, fills every field, then hands the bundle to the
 * superclass.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.video.Tutorials;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class VideoTopicListActivity$$Icepick<T extends VideoTopicListActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.video.VideoTopicListActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mProfileId = H.getString(state, "mProfileId");
    target.mGroupId = H.getString(state, "mGroupId");
    target.mPluginId = H.getString(state, "mPluginId");
    target.mIdentifier = H.getString(state, "mIdentifier");
    target.mGroupCode = H.getString(state, "mGroupCode");
    // Restoring replaces the field initializer's true with the saved value, so a user who joined
    // during the session stays marked as a member.
    target.isGroupMember = H.getBoolean(state, "isGroupMember");
    target.isDirect = H.getBoolean(state, "isDirect");
    target.mGroupPlugin = H.getParcelable(state, "mGroupPlugin");
    target.mChapter = H.getParcelable(state, "mChapter");
    // A registration saved as null comes back null, and that makes the next refresh run the
    // identifier and registration chain again.
    target.userBundle = H.getParcelable(state, "userBundle");
    target.genericGroup = H.getParcelable(state, "genericGroup");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mProfileId", target.mProfileId);
    H.putString(state, "mGroupId", target.mGroupId);
    H.putString(state, "mPluginId", target.mPluginId);
    H.putString(state, "mIdentifier", target.mIdentifier);
    H.putString(state, "mGroupCode", target.mGroupCode);
    H.putBoolean(state, "isGroupMember", target.isGroupMember);
    H.putBoolean(state, "isDirect", target.isDirect);
    H.putParcelable(state, "mGroupPlugin", target.mGroupPlugin);
    H.putParcelable(state, "mChapter", target.mChapter);
    H.putParcelable(state, "userBundle", target.userBundle);
    H.putParcelable(state, "genericGroup", target.genericGroup);
  }
}
