/*
 * Saves and restores QuizQuestionFormFragment's ids, test, admin flag, user details and category
 * through a Bundle, using each field name as its key, so the form's inputs survive recreation.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/** Generated class from Icepick. Do not modify! */
public class QuizQuestionFormFragment$$Icepick<T extends QuizQuestionFormFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizQuestionFormFragment$$Icepick.", BUNDLERS);

  /**
   * A null Bundle leaves the fields as they are; otherwise all seven fields are overwritten, and
   * the parent injector restores its own values last.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    target.mActiveGroupId = H.getString(state, "mActiveGroupId");
    target.mPluginId = H.getString(state, "mPluginId");
    target.mTest = H.getParcelable(state, "mTest");
    target.mIsAdmin = H.getBoolean(state, "mIsAdmin");
    target.mUserBundle = H.getParcelable(state, "mUserBundle");
    target.mCategory = H.getParcelable(state, "mCategory");
    super.restore(target, state);
  }

  /**
   * The parent injector writes first; the keys written here must stay identical to those read in
   * restore.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
    H.putString(state, "mActiveGroupId", target.mActiveGroupId);
    H.putString(state, "mPluginId", target.mPluginId);
    H.putParcelable(state, "mTest", target.mTest);
    H.putBoolean(state, "mIsAdmin", target.mIsAdmin);
    H.putParcelable(state, "mUserBundle", target.mUserBundle);
    H.putParcelable(state, "mCategory", target.mCategory);
  }
}
