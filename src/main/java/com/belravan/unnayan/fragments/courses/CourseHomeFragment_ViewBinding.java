/*
 * Binds the course home fragment's quiz topic list and swipe-to-refresh layout from its inflated
 * view, and clears them again. Lookup throws if either id is missing or names another view type,
 * and unbind can run only once.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseHomeFragment_ViewBinding implements Unbinder {
  private CourseHomeFragment target;

  @UiThread
  public CourseHomeFragment_ViewBinding(CourseHomeFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_quiz_topic, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call fails the check above and
    // throws.
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
  }
}
