/*
 * Fills an ExploreHorizontalViewHolderFree's view fields from its item view, and clears them again
 * on unbind. Required views are looked up by id and type-checked, while optional ones may come
 * back null.
 */
package com.belravan.unnayan.holders.exploreNew;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ExploreHorizontalViewHolderFree_ViewBinding implements Unbinder {
  private ExploreHorizontalViewHolderFree target;

  @UiThread
  public ExploreHorizontalViewHolderFree_ViewBinding(ExploreHorizontalViewHolderFree target,
      View source) {
    this.target = target;

    // A required lookup throws an exception naming this field if the id is missing or the view has
    // another type, rather than leaving the field null.
    target.image = Utils.findRequiredViewAsType(source, R.id.group_img, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'title'", TextView.class);
    target.memberCount = Utils.findRequiredViewAsType(source, R.id.group_member_count, "field 'memberCount'", TextView.class);
    // Optional lookups leave the field null when the id is not in the layout, which matches the
    // @Nullable fields on the holder.
    target.join_group_textview = Utils.findOptionalViewAsType(source, R.id.join_group_textview, "field 'join_group_textview'", TextView.class);
    target.join = Utils.findOptionalViewAsType(source, R.id.group_join_button, "field 'join'", LinearLayout.class);
    target.joinCard = Utils.findOptionalViewAsType(source, R.id.group_join_button_card, "field 'joinCard'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreHorizontalViewHolderFree target = this.target;
    // A second unbind throws, because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.memberCount = null;
    target.join_group_textview = null;
    target.join = null;
    target.joinCard = null;
  }
}
