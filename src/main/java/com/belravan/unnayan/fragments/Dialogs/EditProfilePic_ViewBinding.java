/*
 * Finds the choose, remove and cancel TextViews of EditProfilePic by id in the source view and
 * stores them in its fields; unbind sets the fields back to null. A missing view, or one of the
 * wrong type, makes Utils.findRequiredViewAsType throw an error that names the field.
 */
package com.belravan.unnayan.fragments.Dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class EditProfilePic_ViewBinding implements Unbinder {
  private EditProfilePic target;

  @UiThread
  public EditProfilePic_ViewBinding(EditProfilePic target, View source) {
    this.target = target;

    target.removePhoto = Utils.findRequiredViewAsType(source, R.id.idRemoveUpdate, "field 'removePhoto'", TextView.class);
    target.choosePhoto = Utils.findRequiredViewAsType(source, R.id.idUpdatePhoto, "field 'choosePhoto'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.idCancel, "field 'cancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfilePic target = this.target;
    // target is set to null right after this check, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.removePhoto = null;
    target.choosePhoto = null;
    target.cancel = null;
  }
}
