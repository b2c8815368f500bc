/*
 * Binds the group chat screen's app bar, pager, tab strip and two title text views from the
 * activity's view tree into the activity's fields, and clears them again on unbind. The
 * constructor fills the fields; unbind() releases them and may run only once per binding.
 */
package com.belravan.unnayan.activity.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class GroupChatActivityNew_ViewBinding implements Unbinder {
  /**
   * Held until unbind() so the fields can be cleared; null afterwards, which marks the binding as
   * spent.
   */
  private GroupChatActivityNew target;

  @UiThread
  public GroupChatActivityNew_ViewBinding(GroupChatActivityNew target) {
    // Uses the window's decor view as the search root, so lookups succeed only after the
    // activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupChatActivityNew_ViewBinding(GroupChatActivityNew target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", CustomViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title_group, "field 'titleTextView'", TextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_title_no_of_members, "field 'subtitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatActivityNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.titleTextView = null;
    target.subtitleTextView = null;
  }
}
