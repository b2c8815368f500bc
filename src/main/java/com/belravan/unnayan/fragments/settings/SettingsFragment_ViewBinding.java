/*
 * Binds the views of a settings screen to fields of a SettingsFragment and later releases them.
 * The constructor looks up nine views by id in the given root view, casts each one to its expected
 * widget type and stores it on the fragment. unbind reverses this once, so calls must come in the
 * order construct, then unbind.
 */
package com.belravan.unnayan.fragments.settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.profileSettings = Utils.findRequiredViewAsType(source, R.id.profile_settings, "field 'profileSettings'", FrameLayout.class);
    target.generalSettings = Utils.findRequiredViewAsType(source, R.id.general_settings, "field 'generalSettings'", FrameLayout.class);
    target.wallet = Utils.findRequiredViewAsType(source, R.id.wallet, "field 'wallet'", FrameLayout.class);
    target.playstore = Utils.findRequiredViewAsType(source, R.id.playstore, "field 'playstore'", CardView.class);
    target.feedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedback'", CardView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.idProfileName, "field 'profileName'", TextView.class);
    target.ps_text = Utils.findRequiredViewAsType(source, R.id.playstor_text, "field 'ps_text'", TextView.class);
    target.feedback_text = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedback_text'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the field cleared before the views are released, so a second unbind
    // call hits the null check and throws.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view tree, so that tree is
    // not kept alive after the fragment's view is gone.
    target.profileSettings = null;
    target.generalSettings = null;
    target.wallet = null;
    target.playstore = null;
    target.feedback = null;
    target.profileName = null;
    target.ps_text = null;
    target.feedback_text = null;
    target.profileImage = null;
  }
}
