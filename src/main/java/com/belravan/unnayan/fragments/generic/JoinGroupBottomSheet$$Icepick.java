/*
 * Saves the sheet's profileId and group fields into a Bundle and reads them back on restore, using
 * a helper built from this class's name and the shared bundler map. The superclass step runs first
 * on save and last on restore.
 */
package com.belravan.unnayan.fragments.generic;

import android.os.Bundle;

import com.belravan.unnayan.model.notification.GroupGenericData;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class JoinGroupBottomSheet$$Icepick<T extends com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so both fields keep the values they already hold.
    if (state == null) {return;}
    target.profileId = H.getString(state, "profileId");
    target.group = (GroupGenericData) H.getParcelable(state, "group");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putParcelable(state, "group", target.group);
  }
}
