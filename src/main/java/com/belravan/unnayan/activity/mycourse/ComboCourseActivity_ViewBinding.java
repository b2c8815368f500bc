/*
 * Finds the three views that ComboCourseActivity marks with @BindView and assigns them to its
 * fields. findRequiredViewAsType fails when a view is missing or has the wrong type. unbind clears
 * the fields again.
 */
package com.belravan.unnayan.activity.mycourse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ComboCourseActivity_ViewBinding implements Unbinder {
  private ComboCourseActivity target;

  @UiThread
  public ComboCourseActivity_ViewBinding(ComboCourseActivity target) {
    // With no view given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComboCourseActivity_ViewBinding(ComboCourseActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.idRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.idEmpty, "field 'emptyLayout'", FrameLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.idTitle, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComboCourseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later call to unbind throws
    // instead of running twice.
    this.target = null;

    target.recyclerView = null;
    target.emptyLayout = null;
    target.title = null;
  }
}
