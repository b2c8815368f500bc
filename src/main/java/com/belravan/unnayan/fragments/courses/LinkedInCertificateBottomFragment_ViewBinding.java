/*
 * Binds LinkedInCertificateBottomFragment's recycler view and close button from its view, and
 * sends close-button taps to onBottomSheetCloseClick, which dismisses the sheet. view7f0a02ab
 * keeps the button so that unbind can detach that listener. unbind nulls both fields and throws if
 * called a second time.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class LinkedInCertificateBottomFragment_ViewBinding implements Unbinder {
  private LinkedInCertificateBottomFragment target;

  private View view7f0a02ab;

  @UiThread
  public LinkedInCertificateBottomFragment_ViewBinding(
      final LinkedInCertificateBottomFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    // A single lookup feeds both the closeButton field and the click wiring; a missing id makes
    // findRequiredView throw.
    view = Utils.findRequiredView(source, R.id.imageButton_bottomsheet_close, "field 'closeButton' and method 'onBottomSheetCloseClick'");
    target.closeButton = Utils.castView(view, R.id.imageButton_bottomsheet_close, "field 'closeButton'", ImageButton.class);
    view7f0a02ab = view;
    // The debouncing listener drops a repeat tap that arrives before the first has finished
    // dispatching, so dismiss is not triggered twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBottomSheetCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkedInCertificateBottomFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.closeButton = null;

    // Clearing the listener removes the button's hold on the fragment through the captured target.
    view7f0a02ab.setOnClickListener(null);
    view7f0a02ab = null;
  }
}
