/*
 * Binds the five views of a PluginListAvailableAdapter row to its ViewHolder fields and later
 * clears them again. The constructor looks up each required view by id and type and throws if one
 * is missing. unbind nulls the same fields and throws if it is called a second time, because
 * target is cleared on the first call. No listeners are attached here, so unbind has nothing else
 * to detach.
 */
package com.belravan.unnayan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PluginListAvailableAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PluginListAvailableAdapter.ViewHolder target;

  @UiThread
  public PluginListAvailableAdapter$ViewHolder_ViewBinding(PluginListAvailableAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.plugin_title, "field 'mTitle'", TextView.class);
    target.mCategory = Utils.findRequiredViewAsType(source, R.id.textView__plugin_category, "field 'mCategory'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.textView_plugin_approval, "field 'mStatus'", TextView.class);
    target.pluginImage = Utils.findRequiredViewAsType(source, R.id.plugin_Image, "field 'pluginImage'", ImageView.class);
    target.mPaid = Utils.findRequiredViewAsType(source, R.id.textView__plugin_isPaid, "field 'mPaid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginListAvailableAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mCategory = null;
    target.mStatus = null;
    target.pluginImage = null;
    target.mPaid = null;
  }
}
