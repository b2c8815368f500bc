/*
 * Saves and restores the activity's defaultCountryCode and mDeepLinkData fields in a Bundle, under
 * keys that the helper H builds from a prefix for this class. save lets the superclass write its
 * state first and then adds both fields. restore does nothing for a null bundle, otherwise sets
 * both fields and then hands on to the superclass.
 */
package com.belravan.unnayan.activity.onboarding;

import android.os.Bundle;

import com.belravan.unnayan.model.deeplink.DeepLinkData;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class OnboardingOtpActivity$$Icepick<T extends OnboardingOtpActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.onboarding.OnboardingOtpActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.defaultCountryCode = H.getString(state, "defaultCountryCode");
    target.mDeepLinkData = (DeepLinkData) H.getParcelable(state, "mDeepLinkData");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "defaultCountryCode", target.defaultCountryCode);
    H.putParcelable(state, "mDeepLinkData", target.mDeepLinkData);
  }
}
