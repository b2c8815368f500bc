/*
 * Connects GraduationEmailFragment to its layout. The constructor fills the email field, the
 * textView14 label and the submit button, and routes clicks on that button to onEmailSubmitClick
 * through a debouncing listener. unbind clears those three fields, detaches the listener, and
 * throws IllegalStateException if called a second time.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GraduationEmailFragment_ViewBinding implements Unbinder {
  private GraduationEmailFragment target;

  /**
   * The submit button, kept so unbind can remove its click listener.
   */
  private View view7f0a0089;

  @UiThread
  public GraduationEmailFragment_ViewBinding(final GraduationEmailFragment target, View source) {
    this.target = target;

    View view;
    // Fails at bind time when the id is absent or the view is not an EditText.
    target.mEmailEdit = Utils.findRequiredViewAsType(source, R.id.textView_graduation_email, "field 'mEmailEdit'", EditText.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'label'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.button_graduation_email, "field 'mEmailButton' and method 'onEmailSubmitClick'");
    target.mEmailButton = Utils.castView(view, R.id.button_graduation_email, "field 'mEmailButton'", Button.class);
    view7f0a0089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationEmailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailEdit = null;
    target.label = null;
    target.mEmailButton = null;

    view7f0a0089.setOnClickListener(null);
    view7f0a0089 = null;
  }
}
