/*
 * Saves and restores the four @State fields of VideoAddEditActivity in a Bundle, using one key per
 * field name. save writes the superclass's state first, then the topic and the user bundle as
 * Parcelables and the two ids as Strings. restore reads them back under the same keys. A field
 * newly marked @State needs a matching put and get here, or it is lost on recreation.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;

import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class VideoAddEditActivity$$Icepick<T extends VideoAddEditActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.video.VideoAddEditActivity$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is nothing to restore, so the fields keep their current values.
    if (state == null) return;
    target.mTopic = (VideoTopics.DataEntity.TopicsEntity) H.getParcelable(state, "mTopic");
    target.mUserBundle = (VideoRegister) H.getParcelable(state, "mUserBundle");
    target.mChapterId = H.getString(state, "mChapterId");
    target.mPluginId = H.getString(state, "mPluginId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mTopic", target.mTopic);
    H.putParcelable(state, "mUserBundle", target.mUserBundle);
    H.putString(state, "mChapterId", target.mChapterId);
    H.putString(state, "mPluginId", target.mPluginId);
  }
}
