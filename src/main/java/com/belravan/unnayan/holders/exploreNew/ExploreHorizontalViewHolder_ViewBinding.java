/*
 * Binds an ExploreHorizontalViewHolder's fields to views in its item view. Unbind nulls them again
 * so the holder no longer refers to those views.
 */
package com.belravan.unnayan.holders.exploreNew;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ExploreHorizontalViewHolder_ViewBinding implements Unbinder {
  private ExploreHorizontalViewHolder target;

  @UiThread
  public ExploreHorizontalViewHolder_ViewBinding(ExploreHorizontalViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.group_img, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'title'", TextView.class);
    target.memberCount = Utils.findRequiredViewAsType(source, R.id.group_member_count, "field 'memberCount'", TextView.class);
    // The card container is required here, so a layout without explore_grid_container fails at
    // bind time.
    target.container = Utils.findRequiredViewAsType(source, R.id.explore_grid_container, "field 'container'", CardView.class);
    // The rating bar is the only optional view, and its field stays null when the layout lacks it.
    target.ratingBar = Utils.findOptionalViewAsType(source, R.id.ratebar_explore_grid, "field 'ratingBar'", RatingBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreHorizontalViewHolder target = this.target;
    // Clearing target before the fields makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.memberCount = null;
    target.container = null;
    target.ratingBar = null;
  }
}
