/*
 * Copies the four @State fields of QuizAdminTopicFragment into a Bundle on save and back out on
 * restore. Each value is keyed by its field name, and the shared helper H qualifies that key with
 * its prefix. save runs the parent step first, and restore runs it last.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class QuizAdminTopicFragment$$Icepick<T extends QuizAdminTopicFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizAdminTopicFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved bundle, restore returns at once and the fields keep whatever onCreate read
    // from the arguments.
    if (state == null) return;
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mPluginId = H.getString(state, "mPluginId");
    // The helper hands back a plain Parcelable, so it is cast back to the VideoRegister type of
    // the field.
    target.mUserBundle = (VideoRegister) H.getParcelable(state, "mUserBundle");
    super.restore(target, state);

  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mPluginId", target.mPluginId);
    H.putParcelable(state, "mUserBundle", target.mUserBundle);
  }
}
