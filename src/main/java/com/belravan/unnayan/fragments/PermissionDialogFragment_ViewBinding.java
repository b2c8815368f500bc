/*
 * Binds the permission dialog's message view and OK button from the inflated layout, and clears
 * both again on unbind.
 */
package com.belravan.unnayan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PermissionDialogFragment_ViewBinding implements Unbinder {
  private PermissionDialogFragment target;

  @UiThread
  public PermissionDialogFragment_ViewBinding(PermissionDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the error message.
    target.content = Utils.findRequiredViewAsType(source, R.id.textView_perm_content, "field 'content'", TextView.class);
    target.buttonOk = Utils.findRequiredViewAsType(source, R.id.button_perm_ok, "field 'buttonOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialogFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.buttonOk = null;
  }
}
