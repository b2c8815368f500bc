/*
 * Saves and restores the activity's genericGroup field as a Parcelable in a Bundle, through a
 * helper built with a class-name key prefix and an empty bundler map. Saving calls the superclass
 * first and then writes the field. Restoring reads the field first and then defers to the
 * superclass.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import com.belravan.unnayan.model.notification.GroupGenericData;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Injector for com.belravan.unnayan.activity.quiz.QuizWebViewActivity
public class QuizWebViewActivity$$Icepick<T extends com.belravan.unnayan.activity.quiz.QuizWebViewActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizWebViewActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state means there is nothing to restore, so the field keeps its current value.
    if (state == null) {
      return;
    }
    target.genericGroup = (GroupGenericData) H.getParcelable(state, "genericGroup");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "genericGroup", target.genericGroup);
  }
}
