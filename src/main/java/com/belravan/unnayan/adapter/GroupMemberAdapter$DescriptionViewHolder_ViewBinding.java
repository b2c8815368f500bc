/*
 * Binds the description TextView of a GroupMemberAdapter.DescriptionViewHolder from its card view
 * and clears it on unbind.
 */
package com.belravan.unnayan.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GroupMemberAdapter$DescriptionViewHolder_ViewBinding implements Unbinder {
  private GroupMemberAdapter.DescriptionViewHolder target;

  @UiThread
  public GroupMemberAdapter$DescriptionViewHolder_ViewBinding(GroupMemberAdapter.DescriptionViewHolder target,
      View source) {
    this.target = target;

    // Fails at once with an exception naming field 'description' when the layout has no
    // descriptionCardview TextView.
    target.description = Utils.findRequiredViewAsType(source, R.id.descriptionCardview, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberAdapter.DescriptionViewHolder target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
  }
}
