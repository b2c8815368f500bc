/*
 * Connects MyCoursesFragment's annotated view fields and retry handlers to views in the inflated
 * layout by id, and undoes that on unbind. The constructor fills the four fields and attaches
 * debouncing click listeners that call tryAgainNI and tryAgainSWW. unbind nulls the fields,
 * detaches both listeners and drops the target.
 */
package com.belravan.unnayan.fragments.mycourses;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class MyCoursesFragment_ViewBinding implements Unbinder {
  private MyCoursesFragment target;

  private View view7f0a029e;
  private View view7f0a029d;

  /**
   * The findRequired calls throw when an id is absent from source, so the layout must contain all
   * six views.
   */
  @UiThread
  public MyCoursesFragment_ViewBinding(final MyCoursesFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.idMyCrsRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_progress_bar, "field 'loading'", ProgressBar.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.idNoInternetLayout, "field 'noInternetLayout'", FrameLayout.class);
    target.somethingWrong = Utils.findRequiredViewAsType(source, R.id.idSomethingWrong, "field 'somethingWrong'", FrameLayout.class);
    view7f0a029d = Utils.findRequiredView(source, R.id.idTryAgainBtnNI, "method 'tryAgainNI'");
    view7f0a029d.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgainNI();
      }
    });
    view7f0a029e = Utils.findRequiredView(source, R.id.idTryAgainSWW, "method 'tryAgainSWW'");
    view7f0a029e.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgainSWW();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCoursesFragment target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loading = null;
    target.noInternetLayout = null;
    target.somethingWrong = null;

    // Detaching the listeners stops the buttons from calling back into the fragment after
    // unbinding.
    view7f0a029d.setOnClickListener(null);
    view7f0a029d = null;
    view7f0a029e.setOnClickListener(null);
    view7f0a029e = null;
  }
}
