/*
 * Wires a CourseAssignmentViewHolder to its row views. The constructor looks up the icon, tick,
 * title and time views by id, stores them in the holder's fields, and routes clicks on the base
 * card to the holder's onMainCardClick. unbind reverses this and may run only once per binding.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseDetailAdapter$CourseAssignmentViewHolder_ViewBinding implements Unbinder {
  private CourseDetailAdapter.CourseAssignmentViewHolder target;

  /**
   * Kept so unbind can later detach the click listener from the same card view.
   */
  private View view2131362197;

  @UiThread
  public CourseDetailAdapter$CourseAssignmentViewHolder_ViewBinding(
      final CourseDetailAdapter.CourseAssignmentViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source or the view is not an ImageView, so a layout lacking
    // this view fails at bind time instead of at first use.
    target.logo = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_icon, "field 'logo'", ImageView.class);
    target.completeTick = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_complete_tick, "field 'completeTick'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_text, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_time, "field 'time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.expanded_view_course_base, "method 'onMainCardClick'");
    view2131362197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMainCardClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDetailAdapter.CourseAssignmentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call hits the null check above.
    this.target = null;

    target.logo = null;
    target.completeTick = null;
    target.title = null;
    target.time = null;

    view2131362197.setOnClickListener(null);
    view2131362197 = null;
  }
}
