/*
 * Puts the views of a PluginSettingListActivity layout into the activity's fields and sends taps
 * on the first-time add button and the floating add button to the activity's click handlers.
 * unbind undoes this: it clears the fields and removes both listeners. The one-argument
 * constructor searches under the window's decor view, so the content view must already be set.
 * unbind works only once; a second call throws.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PluginSettingListActivity_ViewBinding implements Unbinder {
  private PluginSettingListActivity target;

  /**
   * Holds the button view itself so unbind can remove its listener after the target reference has
   * been cleared.
   */
  private View firstTimeAddPluginButtonView;

  private View fabAddView;

  @UiThread
  public PluginSettingListActivity_ViewBinding(PluginSettingListActivity target) {
    // Searches from the decor view, so setContentView must already have run or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PluginSettingListActivity_ViewBinding(final PluginSettingListActivity target,
      View source) {
    this.target = target;

    View view;
    target.mMemberListToolbar = Utils.findRequiredViewAsType(source, R.id.pluginSettingToolbar, "field 'mMemberListToolbar'", Toolbar.class);
    // Looks the view up once as a plain View, so the typed field and the click listener share the
    // same instance; the message names both uses for a failed lookup.
    view = Utils.findRequiredView(source, R.id.firstTimepluginCreateButton, "field 'mFirstTimeAddPluginButton' and method 'emptyViewButtonClick'");
    target.mFirstTimeAddPluginButton = Utils.castView(view, R.id.firstTimepluginCreateButton, "field 'mFirstTimeAddPluginButton'", Button.class);
    firstTimeAddPluginButtonView = view;
    // The debouncing listener ignores a tap that arrives before the previous one has been handled,
    // so fast double taps call the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.emptyViewButtonClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_create, "field 'fabAdd' and method 'floatingButtonClick'");
    target.fabAdd = Utils.castView(view, R.id.fab_create, "field 'fabAdd'", FloatingActionButton.class);
    fabAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.floatingButtonClick(clickedView);
      }
    });
    target.mFirstTimeLayout = Utils.findRequiredViewAsType(source, R.id.firstTimeLayout, "field 'mFirstTimeLayout'", RelativeLayout.class);
    target.mRelativeContainer = Utils.findRequiredViewAsType(source, R.id.relative_container, "field 'mRelativeContainer'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginSettingListActivity target = this.target;
    // Nulling target first makes a second unbind hit this check instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMemberListToolbar = null;
    target.mFirstTimeAddPluginButton = null;
    target.fabAdd = null;
    target.mFirstTimeLayout = null;
    target.mRelativeContainer = null;
    target.recyclerView = null;

    // Removes the listeners because the anonymous listeners capture the activity.
    firstTimeAddPluginButtonView.setOnClickListener(null);
    firstTimeAddPluginButtonView = null;
    fabAddView.setOnClickListener(null);
    fabAddView = null;
  }
}
