/*
 * Saves and restores the popup's response object, title, text and image link through a Bundle for
 * Icepick, using the field names as keys. save writes the parent's state before these four values.
 * restore ignores a null bundle; otherwise it reads the four values back and then restores the
 * parent.
 */
package com.belravan.unnayan.fragments;

import android.os.Bundle;

import com.belravan.unnayan.model.PopUpResponse;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class PopupFragment$$Icepick<T extends PopupFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.fragments.PopupFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.popUpResponse = H.getParcelable(state, "popUpResponse");
    target.mTitle = H.getString(state, "mTitle");
    target.mText = H.getString(state, "mText");
    target.mImageLink = H.getString(state, "mImageLink");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // The response goes in as a Parcelable, so PopUpResponse must implement Parcelable for this
    // put to compile.
    H.putParcelable(state, "popUpResponse", target.popUpResponse);
    H.putString(state, "mTitle", target.mTitle);
    H.putString(state, "mText", target.mText);
    H.putString(state, "mImageLink", target.mImageLink);
  }
}
