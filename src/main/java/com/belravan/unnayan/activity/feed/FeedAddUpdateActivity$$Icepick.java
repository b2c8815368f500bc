package com.belravan.unnayan.activity.feed;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedAddUpdateActivity$$Icepick<T extends FeedAddUpdateActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.feed.FeedAddUpdateActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.imageMaskUrl = H.getString(state, "imageMaskUrl");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "imageMaskUrl", target.imageMaskUrl);
  }
}
