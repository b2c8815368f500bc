/*
 * Binds the icon, title and time views of a CourseInvalidViewHolder by id. Unlike the other row
 * bindings it has no tick view and attaches no click listener, so unbind only nulls the three
 * fields.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseDetailAdapter$CourseInvalidViewHolder_ViewBinding implements Unbinder {
  private CourseDetailAdapter.CourseInvalidViewHolder target;

  @UiThread
  public CourseDetailAdapter$CourseInvalidViewHolder_ViewBinding(
      CourseDetailAdapter.CourseInvalidViewHolder target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_icon, "field 'logo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_text, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_time, "field 'time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDetailAdapter.CourseInvalidViewHolder target = this.target;
    // A null target means unbind already ran; this check turns a repeated call into an
    // IllegalStateException instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.title = null;
    target.time = null;
  }
}
