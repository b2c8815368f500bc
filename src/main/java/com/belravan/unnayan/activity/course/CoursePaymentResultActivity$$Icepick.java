/*
 * Saves the activity's group field into a Bundle under the key "group" and reads it back, with
 * parcelable handling done by an Injector.Helper that uses this class's name as its key prefix.
 */
package com.belravan.unnayan.activity.course;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CoursePaymentResultActivity$$Icepick<T extends CoursePaymentResultActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.course.CoursePaymentResultActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state means nothing was saved, so group keeps its value and the parent restore is
    // skipped as well.
    if (state == null) return;
    target.group = (Group) H.getParcelable(state, "group");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "group", target.group);
  }
}
