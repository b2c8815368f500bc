/*
 * Binds CreateViewHolder's two views from its row layout and nulls them on unbind, with no click
 * wiring of its own.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CreateViewHolder_ViewBinding implements Unbinder {
  private CreateViewHolder target;

  @UiThread
  public CreateViewHolder_ViewBinding(CreateViewHolder target, View source) {
    this.target = target;

    // Both views are required, so a layout missing either id, or holding the wrong view type,
    // fails at bind time.
    target.mProfileImageView = Utils.findRequiredViewAsType(source, R.id.imageView_profile, "field 'mProfileImageView'", ImageView.class);
    target.mNewText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'mNewText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateViewHolder target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileImageView = null;
    target.mNewText = null;
  }
}
