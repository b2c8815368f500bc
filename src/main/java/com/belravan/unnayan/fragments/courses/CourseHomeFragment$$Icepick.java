/*
 * Saves the @State fields of CourseHomeFragment into a Bundle and reads them back, so a recreated
 * fragment gets back its course, token, lists and subscription flag. The keys are built by the
 * helper with the class-name prefix given below. save writes the superclass's state first and then
 * each field. restore reads each field and then passes the bundle on to the superclass.
 */
package com.belravan.unnayan.fragments.courses;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CourseHomeFragment$$Icepick<T extends CourseHomeFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * Every put and get below goes through this helper, so the key prefix and the bundler map apply
   * to all eight fields alike.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.courses.CourseHomeFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, and the fields keep what CourseHomeFragment.onCreate read
    // from its arguments.
    if (state == null) return;
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.course = H.getParcelable(state, "course");
    target.isSubscribed = H.getBoolean(state, "isSubscribed");
    target.coursePackages = H.getParcelableArrayList(state, "coursePackages");
    target.group = H.getParcelable(state, "group");
    target.courseToken = H.getString(state, "courseToken");
    target.courses = H.getParcelableArrayList(state, "courses");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putParcelable(state, "course", target.course);
    H.putBoolean(state, "isSubscribed", target.isSubscribed);
    H.putParcelableArrayList(state, "coursePackages", target.coursePackages);
    H.putParcelable(state, "group", target.group);
    H.putString(state, "courseToken", target.courseToken);
    H.putParcelableArrayList(state, "courses", target.courses);
  }
}
