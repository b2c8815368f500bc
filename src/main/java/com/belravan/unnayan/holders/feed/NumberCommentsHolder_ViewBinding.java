/*
 * Finds the comment-count TextView in a row and assigns it to NumberCommentsHolder; unbind nulls
 * it again.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class NumberCommentsHolder_ViewBinding implements Unbinder {
  private NumberCommentsHolder target;

  @UiThread
  public NumberCommentsHolder_ViewBinding(NumberCommentsHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView.
    target.textViewNoComments = Utils.findRequiredViewAsType(source, R.id.text_number_of_comments, "field 'textViewNoComments'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberCommentsHolder target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewNoComments = null;
  }
}
