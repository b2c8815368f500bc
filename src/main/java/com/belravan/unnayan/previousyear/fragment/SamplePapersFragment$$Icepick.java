/*
 * Saves and restores SamplePapersFragment's three @State fields through a Bundle, keying each one
 * by the helper's prefix plus the field name. Boards are stored as a Parcelable and a Parcelable
 * list, while the paper groups are stored as one Serializable list.
 */
package com.belravan.unnayan.previousyear.fragment;

import android.os.Bundle;

import com.belravan.unnayan.previousyear.model.selectBoard.BoardModel;

import icepick.Bundler;
import icepick.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SamplePapersFragment$$Icepick<T extends com.belravan.unnayan.previousyear.fragment.SamplePapersFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.previousyear.fragment.SamplePapersFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so the fields keep their initial values.
    if (state == null) return;
    target.boardModel = (BoardModel) H.getParcelable(state, "boardModel");
    target.boardModelArrayList = H.getParcelableArrayList(state, "boardModelArrayList");
    target.previousYearDataModelArrayList = (ArrayList<com.belravan.unnayan.previousyear.model.prevyear.PreviousYearDataModel>) H.getSerializable(state, "previousYearDataModelArrayList");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // save writes the superclass state first, and restore reads it last.
    super.save(target, state);
    H.putParcelable(state, "boardModel", target.boardModel);
    H.putParcelableArrayList(state, "boardModelArrayList", target.boardModelArrayList);
    H.putSerializable(state, "previousYearDataModelArrayList", target.previousYearDataModelArrayList);
  }
}
