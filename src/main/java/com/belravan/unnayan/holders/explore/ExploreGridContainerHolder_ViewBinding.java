/*
 * Attaches and detaches the inner list view for ExploreGridContainerHolder. ButterKnife.bind
 * creates this binding, the constructor finds the view by id, and unbind clears the field again.
 */
package com.belravan.unnayan.holders.explore;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ExploreGridContainerHolder_ViewBinding implements Unbinder {
  private ExploreGridContainerHolder target;

  @UiThread
  public ExploreGridContainerHolder_ViewBinding(ExploreGridContainerHolder target, View source) {
    this.target = target;

    target.recyclerViewInner = Utils.findRequiredViewAsType(source, R.id.recyclerViewExploreInner, "field 'recyclerViewInner'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreGridContainerHolder target = this.target;
    // A second unbind on the same binding throws here instead of passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewInner = null;
  }
}
