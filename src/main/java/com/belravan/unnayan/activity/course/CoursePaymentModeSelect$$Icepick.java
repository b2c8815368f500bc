/*
 * Copies the four @State fields of CoursePaymentModeSelect into a Bundle and back. The two ids go
 * as strings and the Course and Group as Parcelables, each under a key equal to its field name, so
 * save and restore must keep the same keys.
 */
package com.belravan.unnayan.activity.course;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CoursePaymentModeSelect$$Icepick<T extends com.belravan.unnayan.activity.course.CoursePaymentModeSelect> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.course.CoursePaymentModeSelect$$Icepick.", BUNDLERS);

  @SuppressWarnings("unchecked")
  @Override public void restore(T target, Bundle state) {
    // A null Bundle leaves all four fields untouched and also skips the superclass restore.
    if (state == null) {
      return;
    }
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.mCourse = (Course) H.getParcelable(state, "mCourse");
    target.group = (Group) H.getParcelable(state, "group");
    super.restore(target, state);
  }

  @SuppressWarnings("unchecked")
  @Override public void save(T target, Bundle state) {
    // Superclass state is saved first here but restored last in restore.
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putParcelable(state, "mCourse", target.mCourse);
    H.putParcelable(state, "group", target.group);
  }
}
