/*
 * Saves only the mGroupPlugin field of VideoListActivity into the Bundle and restores it. The
 * profile, group and plugin ids are not part of this state, and onCreate reads them from the
 * intent again. restore skips a null Bundle and runs the superclass's restore after setting the
 * field.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class VideoListActivity$$Icepick<T extends VideoListActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.video.VideoListActivity$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mGroupPlugin = (GroupPlugin) H.getParcelable(state, "mGroupPlugin");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mGroupPlugin", target.mGroupPlugin);
  }
}
