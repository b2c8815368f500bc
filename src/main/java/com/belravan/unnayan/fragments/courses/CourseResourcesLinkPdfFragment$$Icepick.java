/*
 * Saves and restores the fragment's nine @State fields through an Icepick Injector.Helper, storing
 * each under a key spelled like its field name. save lets the superclass injector write first and
 * then writes this fragment's fields; restore reads them back and then hands the same bundle to
 * the superclass. A null bundle, as on first creation, makes restore return without touching any
 * field. These keys are separate from the argument keys that the fragment's newInstance uses.
 */
package com.belravan.unnayan.fragments.courses;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseContent;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CourseResourcesLinkPdfFragment$$Icepick<T extends CourseResourcesLinkPdfFragment> extends Injector.Object<T> {
  /**
   * Left empty, so no field gets a custom Bundler; the Helper receives it along with this class's
   * qualified-name prefix.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.courses.CourseResourcesLinkPdfFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.resources = H.getParcelableArrayList(state, "resources");
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.course = H.getParcelable(state, "course");
    target.courseContent = H.getParcelable(state, "courseContent");
    target.courseToken = H.getString(state, "courseToken");
    target.group = H.getParcelable(state, "group");
    target.contentId = H.getString(state, "contentId");
    target.mode = H.getInt(state, "mode");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelableArrayList(state, "resources", target.resources);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putParcelable(state, "course", target.course);
    H.putParcelable(state, "courseContent", target.courseContent);
    H.putString(state, "courseToken", target.courseToken);
    H.putParcelable(state, "group", target.group);
    H.putString(state, "contentId", target.contentId);
    H.putInt(state, "mode", target.mode);
  }
}
