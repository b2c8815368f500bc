/*
 * Fills the key, value and copy-icon fields of a LinkedInCertificateBottomFragment.ViewHolder from
 * its item view, and nulls them again on unbind. Each lookup throws if the id is absent from the
 * item layout or the view found has a different type, so linkedin_list_item must contain all three
 * views.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class LinkedInCertificateBottomFragment$ViewHolder_ViewBinding implements Unbinder {
  private LinkedInCertificateBottomFragment.ViewHolder target;

  @UiThread
  public LinkedInCertificateBottomFragment$ViewHolder_ViewBinding(
      LinkedInCertificateBottomFragment.ViewHolder target, View source) {
    this.target = target;

    // The holder's fields are written directly, which is why they cannot be private in ViewHolder.
    target.key = Utils.findRequiredViewAsType(source, R.id.textView_certificate_key, "field 'key'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.textView_certificate_value, "field 'value'", TextView.class);
    target.copyImage = Utils.findRequiredViewAsType(source, R.id.imageView_certificate_copy, "field 'copyImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkedInCertificateBottomFragment.ViewHolder target = this.target;
    // Guards against a second unbind after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.key = null;
    target.value = null;
    target.copyImage = null;
  }
}
