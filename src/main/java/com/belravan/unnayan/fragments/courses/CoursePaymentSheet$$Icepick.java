/*
 * Saves and restores the payment sheet's five state fields in a Bundle, each under a key named
 * after its field. save writes the parent class's state before these fields, while restore reads
 * these fields first and then hands the bundle to the parent. Both go through one shared helper,
 * built with this class name as its key prefix.
 */
package com.belravan.unnayan.fragments.courses;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CoursePaymentSheet$$Icepick<T extends CoursePaymentSheet> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.courses.CoursePaymentSheet$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the target keeps the values it already has.
    if (state == null) {
      return;
    }
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.course = (Course) H.getParcelable(state, "course");
    target.group = (Group) H.getParcelable(state, "group");
    target.coursePackages = H.getParcelableArrayList(state, "coursePackages");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putParcelable(state, "course", target.course);
    H.putParcelable(state, "group", target.group);
    H.putParcelableArrayList(state, "coursePackages", target.coursePackages);
  }
}
