/*
 * Saves the @State fields of OnboardingInterestsActivity into a Bundle and restores them, each
 * under its field name, through the helper H. save writes them after the parent's fields; restore
 * reads them back and then hands on to the parent. The key strings in save and restore must stay
 * identical.
 */
package com.belravan.unnayan.activity.onboarding;

import android.os.Bundle;

import com.belravan.unnayan.model.deeplink.DeepLinkData;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class OnboardingInterestsActivity$$Icepick<T extends OnboardingInterestsActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.onboarding.OnboardingInterestsActivity$$Icepick.", BUNDLERS);

  /**
   * A null bundle means there is nothing to restore, so the fields keep their initial values.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.initPaddingScroller = H.getInt(state, "initPaddingScroller");
    target.mDeepLinkData = (DeepLinkData) H.getParcelable(state, "mDeepLinkData");
    target.buttonVisible = H.getBoolean(state, "buttonVisible");
    target.selectedData = H.getStringArrayList(state, "selectedData");
    target.data = H.getParcelableArrayList(state, "data");
    super.restore(target, state);
  }

  /**
   * data and selectedData are stored as whole lists, so everything fetched and picked comes back
   * after recreation.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "initPaddingScroller", target.initPaddingScroller);
    H.putParcelable(state, "mDeepLinkData", target.mDeepLinkData);
    H.putBoolean(state, "buttonVisible", target.buttonVisible);
    H.putStringArrayList(state, "selectedData", target.selectedData);
    H.putParcelableArrayList(state, "data", target.data);
  }
}
