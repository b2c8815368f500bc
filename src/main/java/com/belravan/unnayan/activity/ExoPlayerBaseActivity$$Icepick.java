/*
 * Saves and restores the playback fields of ExoPlayerBaseActivity through a Bundle, so the player
 * position, source and full-screen flag survive when the activity is recreated. save lets the
 * parent injector write first and then stores six fields under keys that match their names.
 * restore reads the same keys back and then calls the parent restore.
 */
package com.belravan.unnayan.activity;

import android.net.Uri;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class ExoPlayerBaseActivity$$Icepick<T extends com.belravan.unnayan.activity.ExoPlayerBaseActivity> extends Injector.Object<T> {
  /**
   * Passed only to the helper; nothing in this class adds a custom bundler to it.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper helper = new Injector.Helper("com.belravan.unnayan.activity.ExoPlayerBaseActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so every field keeps its initializer value (playWhenReady
    // stays true, isFullScreen stays false).
    if (state == null) {
      return;
    }
    target.playWhenReady = helper.getBoolean(state, "playWhenReady");
    target.currentWindow = helper.getInt(state, "currentWindow");
    target.playbackPosition = helper.getLong(state, "playbackPosition");
    target.uri = (Uri) helper.getParcelable(state, "uri");
    target.isHls = helper.getBoolean(state, "isHls");
    target.isFullScreen = helper.getBoolean(state, "isFullScreen");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putBoolean(state, "playWhenReady", target.playWhenReady);
    helper.putInt(state, "currentWindow", target.currentWindow);
    helper.putLong(state, "playbackPosition", target.playbackPosition);
    helper.putParcelable(state, "uri", target.uri);
    helper.putBoolean(state, "isHls", target.isHls);
    helper.putBoolean(state, "isFullScreen", target.isFullScreen);
  }
}
