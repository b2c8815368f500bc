package com.belravan.unnayan.activity.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.textfield.TextInputLayout;

public class OnboardingVerifyActivity_ViewBinding implements Unbinder {
  private OnboardingVerifyActivity target;

  private View viewOnboardingOtpVerifyOnCall;

  private View viewOnboardingOtpVerifyResendOtp;

  private View viewGoBackButton;

  @UiThread
  public OnboardingVerifyActivity_ViewBinding(OnboardingVerifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnboardingVerifyActivity_ViewBinding(final OnboardingVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.timerText = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_verify_timer, "field 'timerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.onboarding_otp_verify_on_call, "field 'buttonVerifyOnCall' and method 'onCallMeClick'");
    target.buttonVerifyOnCall = Utils.castView(view, R.id.onboarding_otp_verify_on_call, "field 'buttonVerifyOnCall'", TextView.class);
    viewOnboardingOtpVerifyOnCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallMeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_otp_verify_resend_otp, "field 'buttonResendOtp' and method 'onResendClick'");
    target.buttonResendOtp = Utils.castView(view, R.id.onboarding_otp_verify_resend_otp, "field 'buttonResendOtp'", TextView.class);
    viewOnboardingOtpVerifyResendOtp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResendClick();
      }
    });
    target.errorText = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_verify_error_text, "field 'errorText'", TextView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_verify_label, "field 'label'", TextView.class);
    target.editTextOtp = Utils.findRequiredViewAsType(source, R.id.onboarding_verify_otp_edit, "field 'editTextOtp'", EditText.class);
    target.editTextOtpLayout = Utils.findRequiredViewAsType(source, R.id.onboarding_verify_otp_edit_layout, "field 'editTextOtpLayout'", TextInputLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_verify_progress, "field 'loader'", ProgressBar.class);
    target.textViewError = Utils.findRequiredViewAsType(source, R.id.error_text_top, "field 'textViewError'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.onboarding_belravan_logo, "field 'logo'", ImageView.class);
    target.notifyIcon = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_verify_icon, "field 'notifyIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.goBackButton, "field 'backButton' and method 'onBackIconClick'");
    target.backButton = Utils.castView(view, R.id.goBackButton, "field 'backButton'", ImageView.class);
    viewGoBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackIconClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingVerifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timerText = null;
    target.buttonVerifyOnCall = null;
    target.buttonResendOtp = null;
    target.errorText = null;
    target.label = null;
    target.editTextOtp = null;
    target.editTextOtpLayout = null;
    target.loader = null;
    target.textViewError = null;
    target.logo = null;
    target.notifyIcon = null;
    target.backButton = null;

    viewOnboardingOtpVerifyOnCall.setOnClickListener(null);
    viewOnboardingOtpVerifyOnCall = null;
    viewOnboardingOtpVerifyResendOtp.setOnClickListener(null);
    viewOnboardingOtpVerifyResendOtp = null;
    viewGoBackButton.setOnClickListener(null);
    viewGoBackButton = null;
  }
}
