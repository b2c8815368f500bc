/*
 * Wires GraduationWrongedFragment's container, next button and label from its inflated view, and
 * routes taps on the next button to onFeedbackSubmitClick. The button is kept in view7f0a0094 so
 * that unbind can remove that listener later. unbind nulls the fields and may run only once.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GraduationWrongedFragment_ViewBinding implements Unbinder {
  private GraduationWrongedFragment target;

  private View view7f0a0094;

  @UiThread
  public GraduationWrongedFragment_ViewBinding(final GraduationWrongedFragment target,
      View source) {
    this.target = target;

    View view;
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.wronged_item_container, "field 'mLayoutContainer'", LinearLayout.class);
    // One lookup serves both the mNextButton field and the click wiring. If the id is missing from
    // the layout, findRequiredView throws.
    view = Utils.findRequiredView(source, R.id.button_graduation_wronged, "field 'mNextButton' and method 'onFeedbackSubmitClick'");
    target.mNextButton = Utils.castView(view, R.id.button_graduation_wronged, "field 'mNextButton'", Button.class);
    view7f0a0094 = view;
    // ButterKnife's debouncing listener drops a second tap that arrives before the first has
    // finished dispatching, so a quick double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFeedbackSubmitClick();
      }
    });
    target.label = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationWrongedFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mNextButton = null;
    target.label = null;

    // Removing the listener drops the button's reference to the fragment, which the anonymous
    // listener holds through target.
    view7f0a0094.setOnClickListener(null);
    view7f0a0094 = null;
  }
}
