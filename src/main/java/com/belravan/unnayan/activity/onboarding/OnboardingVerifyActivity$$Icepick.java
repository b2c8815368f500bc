/*
 * Saves and restores the verify screen's account and deep-link fields as parcelables in a Bundle,
 * under the keys "account" and "mDeepLinkData". restore returns at once on a null bundle.
 * Otherwise it reads both fields and then delegates to the parent injector. save delegates first
 * and then writes both fields.
 */
package com.belravan.unnayan.activity.onboarding;

import android.os.Bundle;

import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.onboarding.OnboardingAccount;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Generated code from Icepick. Do not modify!
@SuppressWarnings("unchecked") public class OnboardingVerifyActivity$$Icepick<T extends OnboardingVerifyActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper HELPER = new Injector.Helper("com.belravan.unnayan.activity.onboarding.OnboardingVerifyActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    // These keys must match the ones written in save, or restore reads back null.
    target.account = (OnboardingAccount) HELPER.getParcelable(state, "account");
    target.mDeepLinkData = (DeepLinkData) HELPER.getParcelable(state, "mDeepLinkData");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    HELPER.putParcelable(state, "account", target.account);
    HELPER.putParcelable(state, "mDeepLinkData", target.mDeepLinkData);
  }
}
