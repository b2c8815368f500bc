/*
 * Binds the toolbar and the zoomable image view of ImageShowFragmentActivity to its fields, and
 * clears them again on unbind. Lookup is by resource id within a source view, which defaults to
 * the window's decor view. A missing view or a wrong type fails at bind time, and a second unbind
 * throws.
 */
package com.belravan.unnayan.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.TouchImageView;

public class ImageShowFragmentActivity_ViewBinding implements Unbinder {
  private ImageShowFragmentActivity target;

  @UiThread
  public ImageShowFragmentActivity_ViewBinding(ImageShowFragmentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageShowFragmentActivity_ViewBinding(ImageShowFragmentActivity target, View source) {
    this.target = target;

    target.mGroupChatToolbar = Utils.findRequiredViewAsType(source, R.id.imageShowToolbar, "field 'mGroupChatToolbar'", Toolbar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_show, "field 'imageView'", TouchImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageShowFragmentActivity target = this.target;
    // Clearing target first makes any later unbind call fail at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupChatToolbar = null;
    target.imageView = null;
  }
}
