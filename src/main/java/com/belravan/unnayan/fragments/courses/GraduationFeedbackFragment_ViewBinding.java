/*
 * Connects GraduationFeedbackFragment to its layout. The constructor fills the feedback field, the
 * submit button, the title and the minimum-length hint by id, and routes submit clicks to
 * onFeedbackSubmitClick through a debouncing listener. unbind clears the four fields, removes the
 * listener from the stored button, and throws IllegalStateException if called a second time.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GraduationFeedbackFragment_ViewBinding implements Unbinder {
  private GraduationFeedbackFragment target;

  /**
   * The submit button, kept only so unbind can detach its listener.
   */
  private View view7f0a008a;

  @UiThread
  public GraduationFeedbackFragment_ViewBinding(final GraduationFeedbackFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field when the id is missing or the view is not an EditText.
    target.mFeedbackEdit = Utils.findRequiredViewAsType(source, R.id.textView_graduation_feedback, "field 'mFeedbackEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_graduation_feedback, "field 'mFeedbackButton' and method 'onFeedbackSubmitClick'");
    target.mFeedbackButton = Utils.castView(view, R.id.button_graduation_feedback, "field 'mFeedbackButton'", Button.class);
    view7f0a008a = view;
    // The debouncing listener ignores a rapid second tap, so one burst of taps reaches the host
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackSubmitClick();
      }
    });
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'mTitleText'", TextView.class);
    target.minimumCharactersHint = Utils.findRequiredViewAsType(source, R.id.minimum_characters_hint, "field 'minimumCharactersHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationFeedbackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackEdit = null;
    target.mFeedbackButton = null;
    target.mTitleText = null;
    target.minimumCharactersHint = null;

    view7f0a008a.setOnClickListener(null);
    view7f0a008a = null;
  }
}
