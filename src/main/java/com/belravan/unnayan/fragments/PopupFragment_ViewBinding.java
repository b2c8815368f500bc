/*
 * Looks up the popup's seven views in the inflated layout by id and stores them in the fragment's
 * fields; unbind clears them all again.
 */
package com.belravan.unnayan.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PopupFragment_ViewBinding implements Unbinder {
  private PopupFragment target;

  /**
   * Each lookup throws if its id is absent or the view has a different type, naming the field in
   * the error, so the layout must contain all seven views with these types.
   */
  @UiThread
  public PopupFragment_ViewBinding(PopupFragment target, View source) {
    this.target = target;

    target.viewTitle = Utils.findRequiredViewAsType(source, R.id.popup_title, "field 'viewTitle'", TextView.class);
    target.viewText = Utils.findRequiredViewAsType(source, R.id.popup_text, "field 'viewText'", TextView.class);
    target.viewImage = Utils.findRequiredViewAsType(source, R.id.popup_image, "field 'viewImage'", ImageView.class);
    target.viewCard = Utils.findRequiredViewAsType(source, R.id.popup_card, "field 'viewCard'", CardView.class);
    target.viewCloseButton = Utils.findRequiredViewAsType(source, R.id.button_popup_close, "field 'viewCloseButton'", ImageButton.class);
    target.viewBase = Utils.findRequiredViewAsType(source, R.id.popup_layout, "field 'viewBase'", ConstraintLayout.class);
    target.viewDontShowAgain = Utils.findRequiredViewAsType(source, R.id.popup_dont_show_again, "field 'viewDontShowAgain'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PopupFragment target = this.target;
    // A second unbind throws because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields before the next bind fails with a NullPointerException,
    // and the fragment no longer refers to the old views.
    target.viewTitle = null;
    target.viewText = null;
    target.viewImage = null;
    target.viewCard = null;
    target.viewCloseButton = null;
    target.viewBase = null;
    target.viewDontShowAgain = null;
  }
}
