/*
 * Copies the activity's three @State fields into a Bundle and back, so the group id, profile id
 * and group plugin survive recreation. save runs the parent injector first and then writes the
 * fields; restore reads them and then calls the parent.
 */
package com.belravan.unnayan.activity.plugins;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CourseWebActivity$$Icepick<T extends CourseWebActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.plugins.CourseWebActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so nothing is restored and the fields keep their
    // defaults.
    if (state == null) {
      return;
    }
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.mGroupPlugin = (GroupPlugin) H.getParcelable(state, "mGroupPlugin");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putParcelable(state, "mGroupPlugin", target.mGroupPlugin);
  }
}
