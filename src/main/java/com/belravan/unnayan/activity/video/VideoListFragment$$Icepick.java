/*
 * Copies the @State fields of VideoListFragment into a Bundle on save and back onto the fragment
 * on restore, using one key per field named after that field. save writes the superclass's state
 * first and then this class's fields, while restore reads this class's fields first and then
 * delegates to super. A null Bundle makes restore return without touching the target.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class VideoListFragment$$Icepick<T extends VideoListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * Helper that performs the typed Bundle reads and writes, built from this class's qualified name
   * plus a dot and the BUNDLERS map.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.video.VideoListFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mPluginId = H.getString(state, "mPluginId");
    target.mGroupPlugin = (GroupPlugin) H.getParcelable(state, "mGroupPlugin");
    target.mIdentifier = H.getString(state, "mIdentifier");
    target.mTopic = H.getString(state, "mTopic");
    target.userBundle = (VideoRegister) H.getParcelable(state, "userBundle");
    target.memberType = H.getInt(state, "memberType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mPluginId", target.mPluginId);
    H.putParcelable(state, "mGroupPlugin", target.mGroupPlugin);
    H.putString(state, "mIdentifier", target.mIdentifier);
    H.putString(state, "mTopic", target.mTopic);
    H.putParcelable(state, "userBundle", target.userBundle);
    H.putInt(state, "memberType", target.memberType);
  }
}
