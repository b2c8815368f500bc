/*
 * Copies QuizHomeFragment's @State fields into a Bundle and back, so its ids, parcelables,
 * bottom-bar flag and selected tab survive recreation. save and restore use the same string keys,
 * each equal to the field name, and the shared helper adds this class's name as a prefix to them.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/** Generated class from Icepick. Do not modify! */
public class QuizHomeFragment$$Icepick<T extends QuizHomeFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizHomeFragment$$Icepick.", BUNDLERS);

  /**
   * Leaves every field untouched when there is no saved Bundle; otherwise it overwrites all eight
   * fields before handing the Bundle to the parent injector.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.pluginId = H.getString(state, "pluginId");
    target.mIdentifier = H.getString(state, "mIdentifier");
    target.userBundle = H.getParcelable(state, "userBundle");
    target.groupPlugin = H.getParcelable(state, "groupPlugin");
    target.isBottomBarVisible = H.getBoolean(state, "isBottomBarVisible");
    target.seletectedItem = H.getInt(state, "seletectedItem");
    super.restore(target, state);
  }

  /**
   * Lets the parent injector write first, then adds this fragment's eight fields under the keys
   * that restore reads.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putString(state, "pluginId", target.pluginId);
    H.putString(state, "mIdentifier", target.mIdentifier);
    H.putParcelable(state, "userBundle", target.userBundle);
    H.putParcelable(state, "groupPlugin", target.groupPlugin);
    H.putBoolean(state, "isBottomBarVisible", target.isBottomBarVisible);
    H.putInt(state, "seletectedItem", target.seletectedItem);
  }
}
