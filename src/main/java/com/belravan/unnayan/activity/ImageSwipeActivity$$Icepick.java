/*
 * Saves and restores ImageSwipeActivity's mImagePosition in a Bundle, under a key that H forms
 * from the class-name prefix and the field name. restore leaves the field unchanged when there is
 * no saved state.
 */
package com.belravan.unnayan.activity;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ImageSwipeActivity$$Icepick<T extends ImageSwipeActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.ImageSwipeActivity$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mImagePosition = H.getInt(state, "mImagePosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mImagePosition", target.mImagePosition);
  }

}
