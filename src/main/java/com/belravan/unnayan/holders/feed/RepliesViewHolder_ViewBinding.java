/*
 * Binds the hide, load-more and reply-box TextViews, the reply profile image and the add-reply
 * container onto a RepliesViewHolder after the parent binding has run. Clicks on the three
 * TextViews go to the matching holder method. It keeps those three views so unbind can remove
 * their click listeners before the parent clears the base bindings.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class RepliesViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
  private RepliesViewHolder target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View hideRepliesView;

  private View loadMoreRepliesView;

  private View replyBoxView;

  @UiThread
  public RepliesViewHolder_ViewBinding(RepliesViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each findRequiredView throws if the layout lacks the id, naming the field and method in the
    // message.
    view = Utils.findRequiredView(source, R.id.text_hide_replies, "field 'textViewHideReplies' and method 'onHideRepliesClick'");
    target.textViewHideReplies = Utils.castView(view, R.id.text_hide_replies, "field 'textViewHideReplies'", TextView.class);
    hideRepliesView = view;
    // Rapid repeated clicks are debounced before the holder method runs, and the same holds for
    // the two listeners below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHideRepliesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_load_more_replies, "field 'textViewLoadMoreReplies' and method 'onLoadMoreRepliesClick'");
    target.textViewLoadMoreReplies = Utils.castView(view, R.id.text_load_more_replies, "field 'textViewLoadMoreReplies'", TextView.class);
    loadMoreRepliesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadMoreRepliesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.reply_edit_box, "field 'textViewReplyEditBox' and method 'onReplyClick'");
    target.textViewReplyEditBox = Utils.castView(view, R.id.reply_edit_box, "field 'textViewReplyEditBox'", TextView.class);
    replyBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReplyClick();
      }
    });
    // These two views get no click handling, so they are looked up and cast in a single call.
    target.textViewReplyProfile = Utils.findRequiredViewAsType(source, R.id.imageView_profile_add_reply, "field 'textViewReplyProfile'", ImageView.class);
    target.addReplyContainer = Utils.findRequiredViewAsType(source, R.id.add_reply_container, "field 'addReplyContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RepliesViewHolder target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewHideReplies = null;
    target.textViewLoadMoreReplies = null;
    target.textViewReplyEditBox = null;
    target.textViewReplyProfile = null;
    target.addReplyContainer = null;

    // Removing the listeners drops their reference to the holder, so the views no longer call into
    // it after unbind.
    hideRepliesView.setOnClickListener(null);
    hideRepliesView = null;
    loadMoreRepliesView.setOnClickListener(null);
    loadMoreRepliesView = null;
    replyBoxView.setOnClickListener(null);
    replyBoxView = null;

    // The parent unbind runs last, after this class's own fields are cleared.
    super.unbind();
  }
}
