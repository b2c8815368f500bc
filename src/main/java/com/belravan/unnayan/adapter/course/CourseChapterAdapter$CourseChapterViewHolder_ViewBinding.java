/*
 * Binds the three text views of a chapter row holder. Each id is looked up in the source view and
 * written, cast to TextView, into its field, and unbind nulls the fields and the stored target. A
 * missing id makes the lookup throw, naming the field.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseChapterAdapter$CourseChapterViewHolder_ViewBinding implements Unbinder {
  private CourseChapterAdapter.CourseChapterViewHolder target;

  @UiThread
  public CourseChapterAdapter$CourseChapterViewHolder_ViewBinding(
      CourseChapterAdapter.CourseChapterViewHolder target, View source) {
    this.target = target;

    target.topic = Utils.findRequiredViewAsType(source, R.id.text_quiz_topic_name, "field 'topic'", TextView.class);
    target.testCount = Utils.findRequiredViewAsType(source, R.id.text_quiz_topic_tests, "field 'testCount'", TextView.class);
    target.attemptCount = Utils.findRequiredViewAsType(source, R.id.text_quiz_topic_attempts, "field 'attemptCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseChapterAdapter.CourseChapterViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topic = null;
    target.testCount = null;
    target.attemptCount = null;
  }
}
