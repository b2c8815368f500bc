/*
 * Binds AnswerViewHolder's answer-specific views and click handlers on top of the base feed
 * bindings. The constructor runs the base binding first, then looks up each answer view, stores it
 * in the target and routes its clicks to the holder's handler methods. Unbind removes those
 * listeners and fields, then runs the base unbind.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class AnswerViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
  private AnswerViewHolder target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  private View view7f0a04d6;

  private View view7f0a0084;

  private View view7f0a0081;

  @UiThread
  public AnswerViewHolder_ViewBinding(AnswerViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // This view is looked up directly instead of through a required lookup, so a missing read-more
    // view yields null instead of an error.
    view = source.findViewById(R.id.textView_answer_readmore);
    target.mAnswerReadComments = Utils.castView(view, R.id.textView_answer_readmore, "field 'mAnswerReadComments'", TextView.class);
    // Only a view that is present gets a listener and is remembered, and unbind checks for null to
    // match.
    if (view != null) {
      view7f0a04d6 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onRepliedClicked();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.button_feed_upvote, "field 'buttonUpvote' and method 'onUpvoteClick'");
    target.buttonUpvote = Utils.castView(view, R.id.button_feed_upvote, "field 'buttonUpvote'", TextView.class);
    view7f0a0084 = view;
    // Debouncing drops rapid repeat clicks, so a quick double tap calls onUpvoteClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpvoteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_bookmark_answer, "field 'buttonBookmark' and method 'onBookmarkClick'");
    target.buttonBookmark = Utils.castView(view, R.id.button_bookmark_answer, "field 'buttonBookmark'", ImageButton.class);
    view7f0a0081 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookmarkClick(v);
      }
    });
    // The divider is bound as a plain View, so no type cast is checked.
    target.dividerLine = Utils.findRequiredView(source, R.id.answer_divider_line, "field 'dividerLine'");
  }

  @Override
  public void unbind() {
    AnswerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAnswerReadComments = null;
    target.buttonUpvote = null;
    target.buttonBookmark = null;
    target.dividerLine = null;

    if (view7f0a04d6 != null) {
      view7f0a04d6.setOnClickListener(null);
      view7f0a04d6 = null;
    }
    // These two views were required at bind time, so they are cleared without a null check.
    view7f0a0084.setOnClickListener(null);
    view7f0a0084 = null;
    view7f0a0081.setOnClickListener(null);
    view7f0a0081 = null;

    // This call clears the shared base views. The base unbind is marked @CallSuper, so dropping
    // the call would leave those views set.
    super.unbind();
  }
}
