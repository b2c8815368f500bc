/*
 * Attaches a CourseLectureViewHolder to the shared course row layout. Four views are found by id
 * and assigned to the holder's fields, and the base card's clicks go through a debouncing listener
 * to onMainCardClick. The ids match those of the quiz and assignment bindings because all three
 * holders are built on the same inflated layout.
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

public class CourseDetailAdapter$CourseLectureViewHolder_ViewBinding implements Unbinder {
  private CourseDetailAdapter.CourseLectureViewHolder target;

  private View view2131362197;

  @UiThread
  public CourseDetailAdapter$CourseLectureViewHolder_ViewBinding(
      final CourseDetailAdapter.CourseLectureViewHolder target, View source) {
    this.target = target;

    View view;
    target.logo = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_icon, "field 'logo'", ImageView.class);
    target.completeTick = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_complete_tick, "field 'completeTick'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_text, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.expanded_view_course_time, "field 'time'", TextView.class);
    // The base card receives the click, not an inner view, so a tap anywhere on the row reaches
    // the holder.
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
    CourseDetailAdapter.CourseLectureViewHolder target = this.target;
    // Fails loudly on a second unbind, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.completeTick = null;
    target.title = null;
    target.time = null;

    view2131362197.setOnClickListener(null);
    view2131362197 = null;
  }
}
