/*
 * Finds the close button, the progress bar and the list of CourseSelectDialog by id in the given
 * source view and stores them in the dialog's fields; unbind sets those fields back to null.
 * ButterKnife's Utils.findRequiredViewAsType throws when a view is missing or has another type,
 * and the description string names the field in that error.
 */
package com.belravan.unnayan.fragments.Dialogs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseSelectDialog_ViewBinding implements Unbinder {
  private CourseSelectDialog target;

  @UiThread
  public CourseSelectDialog_ViewBinding(CourseSelectDialog target, View source) {
    this.target = target;

    target.courseSelectClose = Utils.findRequiredViewAsType(source, R.id.idCloseButton, "field 'courseSelectClose'", ImageButton.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_progress_bar, "field 'loading'", ProgressBar.class);
    target.courseSelectRecyclerView = Utils.findRequiredViewAsType(source, R.id.idRecyclerView, "field 'courseSelectRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseSelectDialog target = this.target;
    // unbind works only once: target is set to null next, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseSelectClose = null;
    target.loading = null;
    target.courseSelectRecyclerView = null;
  }
}
