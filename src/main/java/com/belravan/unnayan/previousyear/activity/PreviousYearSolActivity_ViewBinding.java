/*
 * Finds the permission panel, app bar, pager, tabs and toolbar of the solutions activity and
 * assigns them to its fields. Clicks on the permission OK button are routed to
 * onRequiredPermissionClick. That button is not a field of the activity, so this binder keeps it
 * itself, because unbind needs it to detach the listener. A binding can be used once: after
 * unbind, target is null and any further unbind throws.
 */
package com.belravan.unnayan.previousyear.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class PreviousYearSolActivity_ViewBinding implements Unbinder {
  private PreviousYearSolActivity target;

  private View buttonPermOkView;

  @UiThread
  public PreviousYearSolActivity_ViewBinding(PreviousYearSolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviousYearSolActivity_ViewBinding(final PreviousYearSolActivity target, View source) {
    this.target = target;

    View view;
    target.layoutPreviousYearPermission = Utils.findRequiredViewAsType(source, R.id.layout_previous_year_permission, "field 'layoutPreviousYearPermission'", ConstraintLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", CustomViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The button is bound only to a method, so the lookup checks that the view exists but not its
    // type; the label names the method in the error raised when it is missing.
    view = Utils.findRequiredView(source, R.id.button_perm_ok, "method 'onRequiredPermissionClick'");
    buttonPermOkView = view;
    // The debouncing listener drops taps that arrive before the main thread's next loop pass, so a
    // quick double tap calls onRequiredPermissionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequiredPermissionClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousYearSolActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutPreviousYearPermission = null;
    target.appBarLayout = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.toolbar = null;

    // The listener is removed before the reference is dropped so the button no longer holds the
    // anonymous listener and, through it, the activity.
    buttonPermOkView.setOnClickListener(null);
    buttonPermOkView = null;
  }
}
