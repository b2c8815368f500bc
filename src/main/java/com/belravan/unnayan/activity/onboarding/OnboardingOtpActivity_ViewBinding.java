/*
 * Connects OnboardingOtpActivity's fields to its layout's views by id: the error texts, the mobile
 * number field, the country code and heading, the send button, the progress bar, the logo and the
 * deep-link group views. It also routes clicks on the send button and on the country container to
 * the activity, passing the clicked view along. unbind clears the fields and listeners and can run
 * only once.
 */
package com.belravan.unnayan.activity.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class OnboardingOtpActivity_ViewBinding implements Unbinder {
  private OnboardingOtpActivity target;

  private View buttonSendOtpView;

  private View countryContainerView;

  @UiThread
  public OnboardingOtpActivity_ViewBinding(OnboardingOtpActivity target) {
    // The decor view is the root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnboardingOtpActivity_ViewBinding(final OnboardingOtpActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing or the view has a different type.
    target.editorErrorText = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_error, "field 'editorErrorText'", TextView.class);
    target.editTextMobile = Utils.findRequiredViewAsType(source, R.id.onboarding_mobile_edit, "field 'editTextMobile'", EditText.class);
    target.textViewError = Utils.findRequiredViewAsType(source, R.id.error_text_top, "field 'textViewError'", TextView.class);
    target.textViewCountry = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_country_code, "field 'textViewCountry'", TextView.class);
    target.textViewHeading = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_label, "field 'textViewHeading'", TextView.class);
    // The send button is stored both in its field and in buttonSendOtpView, so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.onboarding_send_otp_button, "field 'buttonSendOtp' and method 'onSubmitMobileForOtpClick'");
    target.buttonSendOtp = Utils.castView(view, R.id.onboarding_send_otp_button, "field 'buttonSendOtp'", TextView.class);
    buttonSendOtpView = view;
    // Debounced, so a quick second tap does not send a second OTP request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitMobileForOtpClick(p0);
      }
    });
    target.progressBarOtp = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_progress, "field 'progressBarOtp'", ProgressBar.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.onboarding_belravan_logo, "field 'logoImage'", ImageView.class);
    target.deepLinkGroupImage = Utils.findRequiredViewAsType(source, R.id.imageView_deep_sign_group, "field 'deepLinkGroupImage'", ImageView.class);
    target.deepLinkLayout = Utils.findRequiredViewAsType(source, R.id.onboarding_deep_link_layout, "field 'deepLinkLayout'", LinearLayout.class);
    target.deepLinkTitle = Utils.findRequiredViewAsType(source, R.id.textView_join_group_name, "field 'deepLinkTitle'", TextView.class);
    target.deepLinkDescription = Utils.findRequiredViewAsType(source, R.id.textView_join_description, "field 'deepLinkDescription'", TextView.class);
    // The country container has no field in the activity; it is kept here only so its click
    // listener can be removed.
    view = Utils.findRequiredView(source, R.id.onboarding_otp_country_container, "method 'onCountrySelectClick'");
    countryContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountrySelectClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingOtpActivity target = this.target;
    // A second unbind throws, because the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editorErrorText = null;
    target.editTextMobile = null;
    target.textViewError = null;
    target.textViewCountry = null;
    target.textViewHeading = null;
    target.buttonSendOtp = null;
    target.progressBarOtp = null;
    target.logoImage = null;
    target.deepLinkGroupImage = null;
    target.deepLinkLayout = null;
    target.deepLinkTitle = null;
    target.deepLinkDescription = null;

    // Clearing the listeners leaves the views holding no reference to the activity.
    buttonSendOtpView.setOnClickListener(null);
    buttonSendOtpView = null;
    countryContainerView.setOnClickListener(null);
    countryContainerView = null;
  }
}
