/*
 * Binds the seven ExternalProfileView fields to their layout views by id and clears them again on
 * unbind. Each lookup is required, so a missing id or a view of the wrong type fails during
 * binding with a message naming the field.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ExternalProfileView_ViewBinding implements Unbinder {
  private ExternalProfileView target;

  @UiThread
  public ExternalProfileView_ViewBinding(ExternalProfileView target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExternalProfileView_ViewBinding(ExternalProfileView target, View source) {
    this.target = target;

    target.mProfileImageView = Utils.findRequiredViewAsType(source, R.id.imgProfilePic, "field 'mProfileImageView'", ImageView.class);
    target.mProfileViewToolbar = Utils.findRequiredViewAsType(source, R.id.profileViewToolbar, "field 'mProfileViewToolbar'", Toolbar.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", TextView.class);
    target.nameCard = Utils.findRequiredViewAsType(source, R.id.childNameCard, "field 'nameCard'", RelativeLayout.class);
    target.childEtName = Utils.findRequiredViewAsType(source, R.id.childEtName, "field 'childEtName'", TextView.class);
    target.mPhoneCard = Utils.findRequiredViewAsType(source, R.id.phoneCard, "field 'mPhoneCard'", RelativeLayout.class);
  }

  /**
   * Works only once: the target reference is cleared first, so a second call throws
   * IllegalStateException, and then each bound field is set to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ExternalProfileView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileImageView = null;
    target.mProfileViewToolbar = null;
    target.etName = null;
    target.etPhone = null;
    target.nameCard = null;
    target.childEtName = null;
    target.mPhoneCard = null;
  }
}
