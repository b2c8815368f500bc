/*
 * Copies the activity's @State fields into a saved-state Bundle and back, so those values survive
 * recreation of the activity. Keys are built by Injector.Helper from the class-name prefix plus
 * the field name. Fields without @State, such as lastSubmission, isVideo and mediaUrl, are not
 * kept and start over.
 */
package com.belravan.unnayan.activity.course;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CourseAssignmentActivity$$Icepick<T extends CourseAssignmentActivity> extends Injector.Object<T> {
  /**
   * Holds custom bundlers; it stays empty here because every field uses a built-in Bundle type.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.course.CourseAssignmentActivity$$Icepick.", BUNDLERS);
  /**
   * A null Bundle returns early and leaves every field as it is; otherwise each field is set from
   * its key and the superclass state is restored last.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.course = (Course) H.getParcelable(state, "course");
    target.assignment = (CourseAssignmentPdfLinkProject) H.getParcelable(state, "assignment");
    target.courseToken = H.getString(state, "courseToken");
    target.group = (Group) H.getParcelable(state, "group");
    target.cardUploadAssignmentHeight = H.getInt(state, "cardUploadAssignmentHeight");
    target.cardDescriptionHeight = H.getInt(state, "cardDescriptionHeight");
    target.uploadLeftMargin = H.getInt(state, "uploadLeftMargin");
    target.uploadRightMargin = H.getInt(state, "uploadRightMargin");
    target.uploadTopMargin = H.getInt(state, "uploadTopMargin");
    target.uploadCardElevation = H.getFloat(state, "uploadCardElevation");
    target.maskUrl = H.getString(state, "maskUrl");
    target.isAssignment = H.getBoolean(state, "isAssignment");
    target.isSubmitted = H.getBoolean(state, "isSubmitted");
    super.restore(target, state);
  }

  /**
   * Superclass state is written first, then each field under the same key that restore reads, so
   * the two lists must stay in step.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putParcelable(state, "course", target.course);
    H.putParcelable(state, "assignment", target.assignment);
    H.putString(state, "courseToken", target.courseToken);
    H.putParcelable(state, "group", target.group);
    H.putInt(state, "cardUploadAssignmentHeight", target.cardUploadAssignmentHeight);
    H.putInt(state, "cardDescriptionHeight", target.cardDescriptionHeight);
    H.putInt(state, "uploadLeftMargin", target.uploadLeftMargin);
    H.putInt(state, "uploadRightMargin", target.uploadRightMargin);
    H.putInt(state, "uploadTopMargin", target.uploadTopMargin);
    H.putFloat(state, "uploadCardElevation", target.uploadCardElevation);
    H.putString(state, "maskUrl", target.maskUrl);
    H.putBoolean(state, "isAssignment", target.isAssignment);
    H.putBoolean(state, "isSubmitted", target.isSubmitted);
  }
}
