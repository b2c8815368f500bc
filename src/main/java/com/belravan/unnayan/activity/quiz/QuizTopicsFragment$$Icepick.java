/*
 * Saves and restores the fragment's six @State fields to and from a Bundle, passing each key
 * through a helper built with this class's name as prefix. save calls super first and then writes
 * every field. restore returns at once on a null bundle; otherwise it reads the same six keys and
 * then calls super. The key strings in the two methods must stay identical, or a restored field
 * comes back null.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class QuizTopicsFragment$$Icepick<T extends QuizTopicsFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizTopicsFragment$$Icepick.", BUNDLERS);

  /**
   * A null bundle means there is nothing to restore, so every field keeps its current value,
   * including those set from the arguments in onCreate.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mPluginId = H.getString(state, "mPluginId");
    target.mIdentifier = H.getString(state, "mIdentifier");
    target.userBundle = H.getParcelable(state, "userBundle");
    target.mGroupPlugin = H.getParcelable(state, "mGroupPlugin");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mPluginId", target.mPluginId);
    H.putString(state, "mIdentifier", target.mIdentifier);
    H.putParcelable(state, "userBundle", target.userBundle);
    H.putParcelable(state, "mGroupPlugin", target.mGroupPlugin);
  }
}
