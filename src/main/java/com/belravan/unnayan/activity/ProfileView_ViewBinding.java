/*
 * Connects a ProfileView screen to eight of its views by resource id, and releases them again in
 * unbind. The constructor fills the target's fields, and unbind sets them back to null. The two
 * must be paired, and unbind may run only once.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ProfileView_ViewBinding implements Unbinder {
  private ProfileView target;

  @UiThread
  public ProfileView_ViewBinding(ProfileView target) {
    // With no root view given, the window's decor view is used, so the ids are searched through
    // the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileView_ViewBinding(ProfileView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found or the view is not of the given class.
    // The quoted text names the field in that error.
    target.mProfileImageView = Utils.findRequiredViewAsType(source, R.id.imgProfilePic, "field 'mProfileImageView'", ImageView.class);
    target.childName = Utils.findRequiredViewAsType(source, R.id.idChildName, "field 'childName'", EditText.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.idProfileName, "field 'profileName'", EditText.class);
    target.btnEditImage = Utils.findRequiredViewAsType(source, R.id.imgEditImage, "field 'btnEditImage'", ImageButton.class);
    target.switchProfile = Utils.findRequiredViewAsType(source, R.id.idSwitchProfile, "field 'switchProfile'", FrameLayout.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.idEdit, "field 'edit'", TextView.class);
    target.childNameLabel = Utils.findRequiredViewAsType(source, R.id.idChildNameLabel, "field 'childNameLabel'", TextView.class);
    target.deleteProfileButton = Utils.findRequiredViewAsType(source, R.id.deleteProfileButton, "field 'deleteProfileButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileView target = this.target;
    // The first unbind clears target, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the screen's references to views of a layout that is going away.
    target.mProfileImageView = null;
    target.childName = null;
    target.profileName = null;
    target.btnEditImage = null;
    target.switchProfile = null;
    target.edit = null;
    target.childNameLabel = null;
    target.deleteProfileButton = null;
  }
}
