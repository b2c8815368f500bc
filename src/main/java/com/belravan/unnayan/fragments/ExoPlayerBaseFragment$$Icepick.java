/*
 * Copies the six @State fields of ExoPlayerBaseFragment into a Bundle on save and back out on
 * restore, each under its field name through the helper H. Save writes superclass state first and
 * then these fields; restore reads these fields first and then the superclass state.
 */
package com.belravan.unnayan.fragments;

import android.net.Uri;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Generated code from Icepick. Do not modify!
public class ExoPlayerBaseFragment$$Icepick<T extends ExoPlayerBaseFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.ExoPlayerBaseFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved Bundle, the fields keep their declared defaults, such as playWhenReady true
    // and isFullScreen false.
    if (state == null) {
      return;
    }
    target.playWhenReady = H.getBoolean(state, "playWhenReady");
    target.currentWindow = H.getInt(state, "currentWindow");
    target.playbackPosition = H.getLong(state, "playbackPosition");
    // Stored as a Parcelable, so it is cast back to Uri on the way out.
    target.uri = (Uri) H.getParcelable(state, "uri");
    target.isHls = H.getBoolean(state, "isHls");
    target.isFullScreen = H.getBoolean(state, "isFullScreen");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "playWhenReady", target.playWhenReady);
    H.putInt(state, "currentWindow", target.currentWindow);
    H.putLong(state, "playbackPosition", target.playbackPosition);
    H.putParcelable(state, "uri", target.uri);
    H.putBoolean(state, "isHls", target.isHls);
    H.putBoolean(state, "isFullScreen", target.isFullScreen);
  }
}
