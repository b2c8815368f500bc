/*
 * Binds the follow TextView and the optional answers TextView onto a FeedGenericViewHolder after
 * the parent binding has bound the base views, and routes follow clicks to onFollowClick. unbind
 * clears these bindings, then lets the parent clear its own.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class FeedGenericViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
  private FeedGenericViewHolder target;

  private View followFeedView;

  @UiThread
  public FeedGenericViewHolder_ViewBinding(FeedGenericViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description text appears in the error message.
    view = Utils.findRequiredView(source, R.id.follow_feed_question, "field 'followFeed' and method 'onFollowClick'");
    target.followFeed = Utils.castView(view, R.id.follow_feed_question, "field 'followFeed'", TextView.class);
    followFeedView = view;
    // Rapid repeated clicks are debounced before onFollowClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    // Optional, so textViewAnswers stays null when the layout has no such view.
    target.textViewAnswers = Utils.findOptionalViewAsType(source, R.id.all_answers_from_question, "field 'textViewAnswers'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedGenericViewHolder target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followFeed = null;
    target.textViewAnswers = null;

    followFeedView.setOnClickListener(null);
    followFeedView = null;

    super.unbind();
  }
}
