/*
 * Assigns BaseFeedViewHolder's shared views from the row layout and clears them on unbind.
 * Subclass bindings extend this class and chain both steps to it.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class BaseFeedViewHolder_ViewBinding implements Unbinder {
  private BaseFeedViewHolder target;

  @UiThread
  public BaseFeedViewHolder_ViewBinding(BaseFeedViewHolder target, View source) {
    this.target = target;

    // Profile image, name, date and options button are optional, so row layouts lacking them still
    // bind and these fields stay null.
    target.mProfileImageView = Utils.findOptionalViewAsType(source, R.id.imageView_profile, "field 'mProfileImageView'", ImageView.class);
    target.mName = Utils.findOptionalViewAsType(source, R.id.feed_profile_name, "field 'mName'", TextView.class);
    target.mDate = Utils.findOptionalViewAsType(source, R.id.feed_datetime, "field 'mDate'", TextView.class);
    // Text and image are required, so a layout missing either fails here. This is why the holder
    // constructor can use them without null checks.
    target.mFeedText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'mFeedText'", TextView.class);
    target.mFeedImage = Utils.findRequiredViewAsType(source, R.id.feed_image, "field 'mFeedImage'", ImageView.class);
    target.mButtonOptions = Utils.findOptionalViewAsType(source, R.id.imageButton_feed_options, "field 'mButtonOptions'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFeedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileImageView = null;
    target.mName = null;
    target.mDate = null;
    target.mFeedText = null;
    target.mFeedImage = null;
    target.mButtonOptions = null;
  }
}
