/*
 * Copies the five @State fields of a GraduationActivity into a Bundle on save and back out on
 * restore. Those fields are profile id, group id, course, course token and group. Strings and
 * parcelables go under keys named after the fields, through Icepick's helper, and the parent
 * injector's save and restore run alongside these.
 */
package com.belravan.unnayan.activity.course;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class GraduationActivity$$Icepick<T extends GraduationActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.course.GraduationActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the target's fields are left as they are and the
    // parent restore is skipped too.
    if (state == null) {
      return;
    }
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.course = H.getParcelable(state, "course");
    target.courseToken = H.getString(state, "courseToken");
    target.group = H.getParcelable(state, "group");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The parent injector writes first, then these five keys are added to the same bundle.
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putParcelable(state, "course", target.course);
    H.putString(state, "courseToken", target.courseToken);
    H.putParcelable(state, "group", target.group);
  }
}
