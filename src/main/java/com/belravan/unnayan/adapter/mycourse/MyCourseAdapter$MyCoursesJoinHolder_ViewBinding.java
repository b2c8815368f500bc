/*
 * Connects a MyCoursesJoinHolder to its two row views. The constructor looks each view up by id
 * and stores it in the holder's fields. unbind clears those fields and the held target.
 */
package com.belravan.unnayan.adapter.mycourse;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class MyCourseAdapter$MyCoursesJoinHolder_ViewBinding implements Unbinder {
  private MyCourseAdapter.MyCoursesJoinHolder target;

  @UiThread
  public MyCourseAdapter$MyCoursesJoinHolder_ViewBinding(MyCourseAdapter.MyCoursesJoinHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from source or the view is not of the
    // given class; the quoted field name appears in that error.
    target.join = Utils.findRequiredViewAsType(source, R.id.idJoinCourseCardView, "field 'join'", LinearLayout.class);
    target.join_course = Utils.findRequiredViewAsType(source, R.id.join_course, "field 'join_course'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCourseAdapter.MyCoursesJoinHolder target = this.target;
    // A second unbind finds target already null and throws, so the bindings can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.join = null;
    target.join_course = null;
  }
}
