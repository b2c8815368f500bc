/*
 * Binds the graduation row's label and progress spinner into the holder's fields and nulls them on
 * unbind; both ids must exist in the inflated row or holder creation throws.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseAdapter$CourseGraduationViewHolder_ViewBinding implements Unbinder {
  private CourseAdapter.CourseGraduationViewHolder target;

  @UiThread
  public CourseAdapter$CourseGraduationViewHolder_ViewBinding(
      CourseAdapter.CourseGraduationViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView_button_graduate, "field 'textView'", TextView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.idLoader, "field 'loader'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAdapter.CourseGraduationViewHolder target = this.target;
    // A second unbind throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.loader = null;
  }
}
