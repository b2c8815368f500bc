/*
 * Binds GeneralWebViewActivity's subscribe button by id and clears it on unbind, which may run
 * only once before it throws IllegalStateException.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GeneralWebViewActivity_ViewBinding implements Unbinder {
  private GeneralWebViewActivity target;

  @UiThread
  public GeneralWebViewActivity_ViewBinding(GeneralWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GeneralWebViewActivity_ViewBinding(GeneralWebViewActivity target, View source) {
    this.target = target;

    // Binding fails if the layout lacks this id or the view found is not a Button.
    target.buttonSubscribe = Utils.findRequiredViewAsType(source, R.id.button_subscribe_webview, "field 'buttonSubscribe'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GeneralWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSubscribe = null;
  }
}
