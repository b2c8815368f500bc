/*
 * Connects CourseSingleEntryFragment's seven view fields to the views in an inflated layout and
 * later clears them. The constructor looks up each id in the source view and checks that the view
 * exists and has the expected type; ButterKnife.bind in the fragment reaches this constructor.
 * unbind releases the fragment once: it nulls the stored target first, then every bound field, and
 * a second call throws.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseSingleEntryFragment_ViewBinding implements Unbinder {
  private CourseSingleEntryFragment target;

  @UiThread
  public CourseSingleEntryFragment_ViewBinding(CourseSingleEntryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // absent from the layout or the view has another type.
    target.textNoContent = Utils.findRequiredViewAsType(source, R.id.textView_no_content, "field 'textNoContent'", TextView.class);
    target.imageNoContent = Utils.findRequiredViewAsType(source, R.id.imageView_no_content, "field 'imageNoContent'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.generic_list, "field 'recyclerView'", RecyclerView.class);
    target.baseContainer = Utils.findRequiredViewAsType(source, R.id.container_generic_list, "field 'baseContainer'", ConstraintLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_generic, "field 'loader'", ProgressBar.class);
    target.textSwipeUp = Utils.findRequiredViewAsType(source, R.id.textView_swipe_for_course, "field 'textSwipeUp'", TextView.class);
    target.imageSwipeUp = Utils.findRequiredViewAsType(source, R.id.imageView_swipe_for_course, "field 'imageSwipeUp'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseSingleEntryFragment target = this.target;
    // target is null only after an earlier unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields stay null until a new binding sets them.
    target.textNoContent = null;
    target.imageNoContent = null;
    target.recyclerView = null;
    target.baseContainer = null;
    target.loader = null;
    target.textSwipeUp = null;
    target.imageSwipeUp = null;
  }
}
