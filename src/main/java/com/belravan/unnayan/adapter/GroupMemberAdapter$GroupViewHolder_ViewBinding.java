/*
 * Fills the five view fields of a GroupMemberAdapter.GroupViewHolder from a member row, and on
 * unbind sets them all to null so the holder keeps no view references afterward.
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

public class GroupMemberAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private GroupMemberAdapter.GroupViewHolder target;

  @UiThread
  public GroupMemberAdapter$GroupViewHolder_ViewBinding(GroupMemberAdapter.GroupViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has another type, so the seen_list_item
    // layout must provide all five views with these types.
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'avatarImageView'", ImageView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.primaryName, "field 'contactName'", TextView.class);
    target.contactSecondaryName = Utils.findRequiredViewAsType(source, R.id.secondaryName, "field 'contactSecondaryName'", TextView.class);
    target.memberTypeLabel = Utils.findRequiredViewAsType(source, R.id.memberTypeLabelTextView, "field 'memberTypeLabel'", TextView.class);
    target.iconIdentifier = Utils.findRequiredViewAsType(source, R.id.iconIdentifier, "field 'iconIdentifier'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw instead of running again.
    this.target = null;

    target.avatarImageView = null;
    target.contactName = null;
    target.contactSecondaryName = null;
    target.memberTypeLabel = null;
    target.iconIdentifier = null;
  }
}
