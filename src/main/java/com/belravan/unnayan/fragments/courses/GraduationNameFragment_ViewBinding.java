/*
 * Binds GraduationNameFragment's name field, label and submit button from the inflated view and
 * routes debounced submit clicks to onNameSubmitClick. unbind may run once; it nulls those fields
 * and removes the listener from the view kept in view7f0a008f.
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

public class GraduationNameFragment_ViewBinding implements Unbinder {
  private GraduationNameFragment target;

  private View view7f0a008f;

  @UiThread
  public GraduationNameFragment_ViewBinding(final GraduationNameFragment target, View source) {
    this.target = target;

    View view;
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.textView_graduation_name, "field 'mNameEdit'", EditText.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'label'", AppCompatTextView.class);
    // The submit button is looked up once and then used for both the fragment field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.button_graduation_name, "field 'mNameButton' and method 'onNameSubmitClick'");
    target.mNameButton = Utils.castView(view, R.id.button_graduation_name, "field 'mNameButton'", Button.class);
    view7f0a008f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationNameFragment target = this.target;
    // Because target is nulled right after this check, a second unbind always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameEdit = null;
    target.label = null;
    target.mNameButton = null;

    // Removing the listener releases the anonymous class that holds the fragment.
    view7f0a008f.setOnClickListener(null);
    view7f0a008f = null;
  }
}
