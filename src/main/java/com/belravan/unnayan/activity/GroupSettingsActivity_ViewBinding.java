/*
 * Binds the toolbar, switches and text views of a GroupSettingsActivity to its fields, and routes
 * clicks on the visibility switch to VisibilityChangeClick. The constructor must run after the
 * layout is in place. unbind clears every field, detaches that click listener and refuses a second
 * call.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GroupSettingsActivity_ViewBinding implements Unbinder {
  private GroupSettingsActivity target;

  /**
   * Kept only so unbind can detach the click listener that the constructor sets on the visibility
   * switch.
   */
  private View visibilityView;

  @UiThread
  public GroupSettingsActivity_ViewBinding(GroupSettingsActivity target) {
    // Searches the activity's decor view, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupSettingsActivity_ViewBinding(final GroupSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.mMemberListToolbar = Utils.findRequiredViewAsType(source, R.id.pluginSettingToolbar, "field 'mMemberListToolbar'", Toolbar.class);
    target.mSwitchCompat = Utils.findRequiredViewAsType(source, R.id.plugin_switch, "field 'mSwitchCompat'", SwitchCompat.class);
    target.mCommunicationTextview = Utils.findRequiredViewAsType(source, R.id.two_way_group_textview, "field 'mCommunicationTextview'", TextView.class);
    target.mPluginTitle = Utils.findRequiredViewAsType(source, R.id.plugin_settings_title, "field 'mPluginTitle'", TextView.class);
    target.mPluginSubTitle = Utils.findRequiredViewAsType(source, R.id.plugin_settings_subtitle, "field 'mPluginSubTitle'", TextView.class);
    // This view is both a field and a click source, so it is first found untyped and then cast. A
    // missing view, or one that is not a SwitchCompat, makes binding fail with an exception that
    // names the field.
    view = Utils.findRequiredView(source, R.id.plugin_visibility, "field 'mVisibilitySwitchCompat' and method 'VisibilityChangeClick'");
    target.mVisibilitySwitchCompat = Utils.castView(view, R.id.plugin_visibility, "field 'mVisibilitySwitchCompat'", SwitchCompat.class);
    visibilityView = view;
    // The debouncing listener drops clicks that arrive while an earlier one is still being
    // handled, so a quick double tap calls VisibilityChangeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.VisibilityChangeClick();
      }
    });
    target.mVisibilityTextview = Utils.findRequiredViewAsType(source, R.id.change_visibility_textview, "field 'mVisibilityTextview'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMemberListToolbar = null;
    target.mSwitchCompat = null;
    target.mCommunicationTextview = null;
    target.mPluginTitle = null;
    target.mPluginSubTitle = null;
    target.mVisibilitySwitchCompat = null;
    target.mVisibilityTextview = null;

    // The anonymous listener captures target, so removing it breaks the last link from the view
    // back to the activity.
    visibilityView.setOnClickListener(null);
    visibilityView = null;
  }
}
