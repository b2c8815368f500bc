/*
 * Wires the course card holder's four view fields to their views in the inflated row, and clears
 * them again on unbind. ButterKnife.bind in the holder's constructor creates it with the holder
 * and its item view, and the only call that may follow is a single unbind.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.ProgressStateView;

public class CourseAdapter$CourseCardViewHolder_ViewBinding implements Unbinder {
  private CourseAdapter.CourseCardViewHolder target;

  @UiThread
  public CourseAdapter$CourseCardViewHolder_ViewBinding(CourseAdapter.CourseCardViewHolder target,
      View source) {
    // Kept so unbind can clear the same holder; once it is null, the bindings count as cleared.
    this.target = target;

    // Each lookup throws if the id is missing from the view tree or the view has another type, so
    // a layout change breaks holder creation instead of leaving a null field.
    target.progressText = Utils.findRequiredViewAsType(source, R.id.course_card_completion_percentage, "field 'progressText'", TextView.class);
    target.courseName = Utils.findRequiredViewAsType(source, R.id.idCourseName, "field 'courseName'", TextView.class);
    target.progressTitle = Utils.findRequiredViewAsType(source, R.id.idProgressText, "field 'progressTitle'", TextView.class);
    target.progressStateView = Utils.findRequiredViewAsType(source, R.id.course_card_completion_bar, "field 'progressStateView'", ProgressStateView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAdapter.CourseCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressText = null;
    target.courseName = null;
    target.progressTitle = null;
    target.progressStateView = null;
  }
}
