/*
 * Saves and restores the permission dialog's three state fields through a Bundle for Icepick,
 * using the field names as keys. save writes the parent class's state first and then the two
 * arrays and the message. restore does nothing for a null bundle; otherwise it reads the same keys
 * back and then lets the parent restore its own state.
 */
package com.belravan.unnayan.fragments;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialogFragment$$Icepick<T extends PermissionDialogFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  /**
   * The helper pairs a class-name key prefix with the bundler map, and no bundlers are added to
   * that map here.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.PermissionDialogFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mPermissions = H.getStringArray(state, "mPermissions");
    target.mPermissionsText = H.getStringArray(state, "mPermissionsText");
    target.mDirectText = H.getString(state, "mDirectText");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putStringArray(state, "mPermissions", target.mPermissions);
    H.putStringArray(state, "mPermissionsText", target.mPermissionsText);
    H.putString(state, "mDirectText", target.mDirectText);
  }
}
