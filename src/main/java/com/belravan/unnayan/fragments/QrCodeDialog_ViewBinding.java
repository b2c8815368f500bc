/*
 * Binds the QR dialog's image and heading views from the inflated layout and clears both fields on
 * unbind. Binding throws if either id is missing or the view has another type, and a second unbind
 * also throws.
 */
package com.belravan.unnayan.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class QrCodeDialog_ViewBinding implements Unbinder {
  private QrCodeDialog target;

  @UiThread
  public QrCodeDialog_ViewBinding(QrCodeDialog target, View source) {
    this.target = target;

    target.qrCode = Utils.findRequiredViewAsType(source, R.id.imageView_qrCode, "field 'qrCode'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textView_heading_qrCode, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCode = null;
    target.title = null;
  }
}
