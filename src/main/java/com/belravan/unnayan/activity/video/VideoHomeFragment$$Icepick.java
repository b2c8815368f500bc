/*
 * Saves the mGroupPlugin field of VideoHomeFragment into a Bundle under the key mGroupPlugin and
 * reads it back. restore does nothing on a null Bundle. Each method also runs the superclass's
 * version: save runs it before writing the field, and restore runs it after reading the field.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class VideoHomeFragment$$Icepick<T extends VideoHomeFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.video.VideoHomeFragment$$Icepick.", BUNDLERS);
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
