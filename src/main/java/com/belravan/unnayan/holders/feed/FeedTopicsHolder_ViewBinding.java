/*
 * Finds the tags RecyclerView in the row layout and assigns it to
 * FeedTopicsHolder.recyclerViewTags; unbind nulls that field again.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class FeedTopicsHolder_ViewBinding implements Unbinder {
  private FeedTopicsHolder target;

  @UiThread
  public FeedTopicsHolder_ViewBinding(FeedTopicsHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a RecyclerView.
    target.recyclerViewTags = Utils.findRequiredViewAsType(source, R.id.tags_recycler_view, "field 'recyclerViewTags'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedTopicsHolder target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewTags = null;
  }
}
