/*
 * Saves and restores FeedEditorUtil's imageUploadState to and from an Android Bundle under the key
 * "imageUploadState" through Icepick's Injector helper. Restore returns at once on a null bundle,
 * reads the field, then delegates to the superclass; save delegates first and then writes the
 * field.
 */
package com.belravan.unnayan.helper.feed;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FeedEditorUtil$$Icepick<T extends FeedEditorUtil> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.helper.feed.FeedEditorUtil$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.imageUploadState = H.getInt(state, "imageUploadState");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "imageUploadState", target.imageUploadState);
  }
}
