/*
 * Binds the title and three icon buttons of a resource row holder. Each id is looked up in the
 * source view and written, cast to its type, into its field, and unbind nulls the fields and the
 * target so that the views can be released. A missing id makes the lookup throw, naming the field.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseResourcesAdapter$ResourcesViewHolder_ViewBinding implements Unbinder {
  private CourseResourcesAdapter.ResourcesViewHolder target;

  @UiThread
  public CourseResourcesAdapter$ResourcesViewHolder_ViewBinding(
      CourseResourcesAdapter.ResourcesViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.course_resourse_text, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.course_resourse_icon, "field 'icon'", ImageButton.class);
    target.pdfIcon = Utils.findRequiredViewAsType(source, R.id.course_resourse_icon_pdf, "field 'pdfIcon'", ImageButton.class);
    target.psdIcon = Utils.findRequiredViewAsType(source, R.id.course_resourse_icon_psd, "field 'psdIcon'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseResourcesAdapter.ResourcesViewHolder target = this.target;
    // A repeated unbind throws, because the target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon = null;
    target.pdfIcon = null;
    target.psdIcon = null;
  }
}
