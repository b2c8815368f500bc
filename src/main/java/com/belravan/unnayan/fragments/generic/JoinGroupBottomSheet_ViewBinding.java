/*
 * Links each view field of the join-group sheet to the view with the matching id in the inflated
 * layout, and sets those fields back to null on unbind. ButterKnife.bind in setupDialog runs the
 * constructor. Each lookup is required, so a missing id or a wrong view type fails and the quoted
 * field name appears in the error.
 */
package com.belravan.unnayan.fragments.generic;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class JoinGroupBottomSheet_ViewBinding implements Unbinder {
  private JoinGroupBottomSheet target;

  @UiThread
  public JoinGroupBottomSheet_ViewBinding(JoinGroupBottomSheet target, View source) {
    // The target is kept so unbind can clear the same fields later.
    this.target = target;

    target.groupCodeText = Utils.findRequiredViewAsType(source, R.id.text_view_group_code, "field 'groupCodeText'", TextView.class);
    target.groupNameText = Utils.findRequiredViewAsType(source, R.id.text_view_group_name, "field 'groupNameText'", TextView.class);
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.textView_label_join_group, "field 'textLabel'", TextView.class);
    target.textError = Utils.findRequiredViewAsType(source, R.id.text_view_group_join_error, "field 'textError'", TextView.class);
    target.imageViewGroup = Utils.findRequiredViewAsType(source, R.id.group_image_bottom_sheet, "field 'imageViewGroup'", ImageView.class);
    target.buttonJoinGroup = Utils.findRequiredViewAsType(source, R.id.button_join_group_sheet, "field 'buttonJoinGroup'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.button_join_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinGroupBottomSheet target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupCodeText = null;
    target.groupNameText = null;
    target.textLabel = null;
    target.textError = null;
    target.imageViewGroup = null;
    target.buttonJoinGroup = null;
    target.progressBar = null;
  }
}
