/*
 * Connects ExploreGridItemHolder's fields to views found by id, and unbind releases them. Image,
 * title and member count are required, so a layout missing any of them fails at bind time. The
 * rating bar and join button are optional and stay null when absent, which matches their @Nullable
 * fields.
 */
package com.belravan.unnayan.holders.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ExploreGridItemHolder_ViewBinding implements Unbinder {
  private ExploreGridItemHolder target;

  @UiThread
  public ExploreGridItemHolder_ViewBinding(ExploreGridItemHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.group_img, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'title'", TextView.class);
    target.memberCount = Utils.findRequiredViewAsType(source, R.id.group_member_count, "field 'memberCount'", TextView.class);
    target.ratingBar = Utils.findOptionalViewAsType(source, R.id.ratebar_explore_grid, "field 'ratingBar'", RatingBar.class);
    target.joinButton = Utils.findOptionalViewAsType(source, R.id.group_join_button, "field 'joinButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreGridItemHolder target = this.target;
    // Guards against a second unbind on the same binding, which throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.memberCount = null;
    // Optional fields are cleared as well, even if they were never found.
    target.ratingBar = null;
    target.joinButton = null;
  }
}
