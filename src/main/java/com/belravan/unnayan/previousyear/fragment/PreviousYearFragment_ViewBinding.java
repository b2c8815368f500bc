/*
 * Wires PreviousYearFragment to its inflated layout. The constructor looks up seven required views
 * and casts them into the fragment's fields. It also finds the retry button, and attaches click
 * listeners that call onBoardDropDownClick and onNoInternetConnectionClick. The two clickable
 * views are kept in fields so unbind can later remove their listeners; unbind also clears the
 * fragment's view fields.
 */
package com.belravan.unnayan.previousyear.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PreviousYearFragment_ViewBinding implements Unbinder {
  private PreviousYearFragment target;

  private View view7f0a00b4;

  private View view7f0a029d;

  @UiThread
  public PreviousYearFragment_ViewBinding(final PreviousYearFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type; the
    // quoted text names the field or method in that error.
    target.noInternetConnection = Utils.findRequiredViewAsType(source, R.id.idNoInternetLayout, "field 'noInternetConnection'", FrameLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.noPrevYearSol = Utils.findRequiredViewAsType(source, R.id.prevYearSol, "field 'noPrevYearSol'", ConstraintLayout.class);
    // The board card is looked up once and used both as a field value and as a click target.
    view = Utils.findRequiredView(source, R.id.cardBoardSelector, "field 'cardBoardSelect' and method 'onBoardDropDownClick'");
    target.cardBoardSelect = Utils.castView(view, R.id.cardBoardSelector, "field 'cardBoardSelect'", CardView.class);
    view7f0a00b4 = view;
    // DebouncingOnClickListener drops taps that follow one another too quickly, so a double tap
    // doesn't run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBoardDropDownClick();
      }
    });
    target.txtBoard = Utils.findRequiredViewAsType(source, R.id.txtBoard, "field 'txtBoard'", TextView.class);
    target.previousYearBoardCard = Utils.findRequiredViewAsType(source, R.id.previous_year_board_select_card, "field 'previousYearBoardCard'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.idTryAgainBtnNI, "method 'onNoInternetConnectionClick'");
    view7f0a029d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNoInternetConnectionClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousYearFragment target = this.target;
    // A second unbind throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetConnection = null;
    target.swipeLayout = null;
    target.noPrevYearSol = null;
    target.cardBoardSelect = null;
    target.txtBoard = null;
    target.previousYearBoardCard = null;
    target.recyclerView = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment.
    view7f0a00b4.setOnClickListener(null);
    view7f0a00b4 = null;
    view7f0a029d.setOnClickListener(null);
    view7f0a029d = null;
  }
}
