/*
 * Binds the resources fragment's view pager and tab layout by id from its inflated view, and
 * clears them on unbind. Lookup throws if either view is missing or of another type. A second
 * unbind throws, because the first one clears the target reference.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.tabs.TabLayout;

public class CourseResourcesFragment_ViewBinding implements Unbinder {
  private CourseResourcesFragment target;

  @UiThread
  public CourseResourcesFragment_ViewBinding(CourseResourcesFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_course_resources, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseResourcesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tabLayout = null;
  }
}
