/*
 * Generated Icepick injector that copies QuizWebViewFragment's testState and testEverSubmitted
 * into a Bundle on save and reads them back on restore. Save lets the superclass write first.
 * Restore returns at once on a null bundle, sets these two fields, then passes the bundle to the
 * superclass.
 */
package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class QuizWebViewFragment$$Icepick<T extends QuizWebViewFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizWebViewFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.testState = H.getInt(state, "testState");
    target.testEverSubmitted = H.getBoolean(state, "testEverSubmitted");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "testState", target.testState);
    H.putBoolean(state, "testEverSubmitted", target.testEverSubmitted);
  }
}
