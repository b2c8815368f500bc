/*
 * Connects a CourseChapterViewHolder to its chapter row. The title view is looked up and stored in
 * textChapter, and clicks on the chapter base view are forwarded through a debouncing listener to
 * onMainCardClick. unbind clears both links and throws if called twice.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseDetailAdapter$CourseChapterViewHolder_ViewBinding implements Unbinder {
  private CourseDetailAdapter.CourseChapterViewHolder target;

  private View view2131361982;

  @UiThread
  public CourseDetailAdapter$CourseChapterViewHolder_ViewBinding(
      final CourseDetailAdapter.CourseChapterViewHolder target, View source) {
    this.target = target;

    View view;
    target.textChapter = Utils.findRequiredViewAsType(source, R.id.course_chapter_detail_title, "field 'textChapter'", TextView.class);
    // findRequiredView throws if the id is missing; the string names the bound method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.chapter_detail_view_course_base, "method 'onMainCardClick'");
    view2131361982 = view;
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
    CourseDetailAdapter.CourseChapterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textChapter = null;

    // Removing the listener drops the anonymous class's reference to the holder, so the row view
    // no longer keeps it reachable.
    view2131361982.setOnClickListener(null);
    view2131361982 = null;
  }
}
