/*
 * Saves and restores CourseSingleEntryFragment's six @State fields through an Icepick
 * Injector.Helper, keyed by field name. The two HashMaps go in as Serializable values and are cast
 * back to their generic map types on restore, while the course list and the group travel as
 * Parcelables. save calls the superclass injector first; restore fills the fields and then calls
 * it, and returns at once on a null bundle.
 */
package com.belravan.unnayan.fragments.courses;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CourseSingleEntryFragment$$Icepick<T extends CourseSingleEntryFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.courses.CourseSingleEntryFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    // getSerializable returns a plain Serializable, so the cast restores the map's type; the
    // generic parts are not checked at runtime.
    target.coursesStatus = (java.util.HashMap<java.lang.String, java.lang.Boolean>) H.getSerializable(state, "coursesStatus");
    target.group = H.getParcelable(state, "group");
    target.coursePackages = (java.util.HashMap<java.lang.String, java.util.List<com.belravan.unnayan.model.course.CoursePackage>>) H.getSerializable(state, "coursePackages");
    target.courses = H.getParcelableArrayList(state, "courses");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putSerializable(state, "coursesStatus", target.coursesStatus);
    H.putParcelable(state, "group", target.group);
    H.putSerializable(state, "coursePackages", target.coursePackages);
    H.putParcelableArrayList(state, "courses", target.courses);
  }
}
