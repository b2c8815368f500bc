/*
 * Links the four view fields of MultiplePluginFragment to views found by id in the given root
 * view, and clears them on unbind. findRequiredViewAsType fails when a view is missing or has the
 * wrong type, and its message includes the quoted field name. unbind may run only once; a second
 * call throws IllegalStateException.
 */
package com.belravan.unnayan.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class MultiplePluginFragment_ViewBinding implements Unbinder {
  private MultiplePluginFragment target;

  @UiThread
  public MultiplePluginFragment_ViewBinding(MultiplePluginFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerCountDots, "field 'pagerIndicator'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pbHeaderProgress, "field 'mProgressBar'", ProgressBar.class);
    target.mPluginRecyclerView = Utils.findRequiredViewAsType(source, R.id.plugin_list_recylerview, "field 'mPluginRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiplePluginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind sees null and throws instead of
    // clearing twice.
    this.target = null;

    // Dropping the view references lets the fragment outlive its views without holding them.
    target.mViewPager = null;
    target.pagerIndicator = null;
    target.mProgressBar = null;
    target.mPluginRecyclerView = null;
  }
}
