/*
 * Saves and restores the activity's @State fields, the chosen role and the deep-link data, into
 * and out of a Bundle under their field names. It chains to the parent injector, so superclass
 * state is handled in the same pass.
 */
package com.belravan.unnayan.activity.onboarding;

import android.os.Bundle;

import com.belravan.unnayan.model.deeplink.DeepLinkData;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class OnboardingSignupActivity$$Icepick<T extends OnboardingSignupActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.onboarding.OnboardingSignupActivity$$Icepick.", BUNDLERS);

  /**
   * A null bundle means a fresh start, so the fields keep their defaults (role -1) and the parent
   * restore is skipped as well.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.currentRole = H.getInt(state, "currentRole");
    target.mDeepLinkData = H.getParcelable(state, "mDeepLinkData");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "currentRole", target.currentRole);
    H.putParcelable(state, "mDeepLinkData", target.mDeepLinkData);
  }
}
