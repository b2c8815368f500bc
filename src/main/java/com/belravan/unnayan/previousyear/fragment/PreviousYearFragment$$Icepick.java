/*
 * Saves three fields of a PreviousYearFragment into a Bundle and reads them back, each under a key
 * equal to its field name. The superclass's state is written first on save and read last on
 * restore.
 */
package com.belravan.unnayan.previousyear.fragment;

import android.os.Bundle;

import com.belravan.unnayan.previousyear.model.selectBoard.BoardModel;

import icepick.Bundler;
import icepick.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreviousYearFragment$$Icepick<T extends PreviousYearFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.previousyear.fragment.PreviousYearFragment$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    // A null Bundle, as on a fresh start, leaves every field at its current value, including the
    // superclass's.
    if (state == null) {
      return;
    }
    target.boardModel = H.getParcelable(state, "boardModel");
    target.boardModelArrayList = H.getParcelableArrayList(state, "boardModelArrayList");
    // The paper list is stored as Serializable rather than Parcelable, so it is read back with a
    // cast to the same ArrayList type.
    target.previousYearDataModelArrayList = (ArrayList<com.belravan.unnayan.previousyear.model.prevyear.PreviousYearDataModel>) H.getSerializable(state, "previousYearDataModelArrayList");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "boardModel", target.boardModel);
    H.putParcelableArrayList(state, "boardModelArrayList", target.boardModelArrayList);
    H.putSerializable(state, "previousYearDataModelArrayList", target.previousYearDataModelArrayList);
  }
}
