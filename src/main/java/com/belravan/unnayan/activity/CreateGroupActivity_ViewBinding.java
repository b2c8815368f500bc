/*
 * Looks up seven views of CreateGroupActivity by id and sets them to null again on unbind: the
 * group image and its update button, the name field with its TextInputLayout, the create button
 * and two Switch toggles. A missing id or a mismatched type makes construction throw, and a second
 * unbind throws IllegalStateException.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.textfield.TextInputLayout;

public class CreateGroupActivity_ViewBinding implements Unbinder {
  private CreateGroupActivity target;

  @UiThread
  public CreateGroupActivity_ViewBinding(CreateGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupActivity_ViewBinding(CreateGroupActivity target, View source) {
    this.target = target;

    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", ImageView.class);
    target.groupImageButton = Utils.findRequiredViewAsType(source, R.id.groupImageUpdate, "field 'groupImageButton'", ImageButton.class);
    // The name field is looked up by the plain id edit_text, so the layout must use exactly that
    // id.
    target.groupNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'groupNameEditText'", EditText.class);
    target.createGroupButton = Utils.findRequiredViewAsType(source, R.id.createGroupButton, "field 'createGroupButton'", Button.class);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'textInputLayout'", TextInputLayout.class);
    // Although these two fields are named as checkboxes, they are bound as Switch views, so the
    // layout must place Switch widgets under both ids.
    target.adminOnlyCheckBox = Utils.findRequiredViewAsType(source, R.id.adminOnlyCheckBox, "field 'adminOnlyCheckBox'", Switch.class);
    target.publicVisibilityCheckBox = Utils.findRequiredViewAsType(source, R.id.publicVisibilityCheckBox, "field 'publicVisibilityCheckBox'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so that a repeated unbind is detected by the null check above.
    this.target = null;

    target.profileImage = null;
    target.groupImageButton = null;
    target.groupNameEditText = null;
    target.createGroupButton = null;
    target.textInputLayout = null;
    target.adminOnlyCheckBox = null;
    target.publicVisibilityCheckBox = null;
  }
}
