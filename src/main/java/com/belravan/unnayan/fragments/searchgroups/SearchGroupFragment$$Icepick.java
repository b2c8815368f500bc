/*
 * Saves and restores the fragment's one @State field, mActiveProfileId, as a string in the state
 * Bundle through an Icepick helper built with this class's qualified name. Restore does nothing
 * for a null bundle and reads before calling the parent injector. Save calls the parent first,
 * then writes.
 */
package com.belravan.unnayan.fragments.searchgroups;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SearchGroupFragment$$Icepick<T extends SearchGroupFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.searchgroups.SearchGroupFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mActiveProfileId = H.getString(state, "mActiveProfileId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mActiveProfileId", target.mActiveProfileId);
  }
}
