/*
 * Puts the toolbar of a PluginTemplatesActivity layout into its mMemberListToolbar field and
 * clears the field on unbind; a second unbind throws. The one-argument constructor searches the
 * window's decor view, so the content view must already be set.
 */
package com.belravan.unnayan.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PluginTemplatesActivity_ViewBinding implements Unbinder {
  private PluginTemplatesActivity target;

  @UiThread
  public PluginTemplatesActivity_ViewBinding(PluginTemplatesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PluginTemplatesActivity_ViewBinding(PluginTemplatesActivity target, View source) {
    this.target = target;

    // Fails with a message naming the field if the id is missing or is not a Toolbar.
    target.mMemberListToolbar = Utils.findRequiredViewAsType(source, R.id.pluginSettingToolbar, "field 'mMemberListToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginTemplatesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMemberListToolbar = null;
  }
}
