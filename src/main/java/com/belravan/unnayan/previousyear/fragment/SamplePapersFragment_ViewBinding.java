/*
 * Connects SamplePapersFragment's @BindView fields and @OnClick methods to the views of an
 * inflated layout, and undoes this on unbind. The constructor looks up each view by id and fails
 * with the quoted field or method description if a view is missing or has the wrong type. It also
 * gives the board card and the try-again button click listeners. Those two views are kept so
 * unbind can remove their listeners before it nulls the target's view fields.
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

public class SamplePapersFragment_ViewBinding implements Unbinder {
  private SamplePapersFragment target;

  /**
   * The two clickable views are held only so unbind can detach their listeners.
   */
  private View cardBoardSelectView;

  private View idTryAgainView;

  @UiThread
  public SamplePapersFragment_ViewBinding(final SamplePapersFragment target, View source) {
    this.target = target;

    View view;
    target.noInternetConnection = Utils.findRequiredViewAsType(source, R.id.idNoInternetLayout, "field 'noInternetConnection'", FrameLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.noPrevYearSol = Utils.findRequiredViewAsType(source, R.id.prevYearSol, "field 'noPrevYearSol'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.cardBoardSelector, "field 'cardBoardSelect' and method 'onBoardDropDownClick'");
    target.cardBoardSelect = Utils.castView(view, R.id.cardBoardSelector, "field 'cardBoardSelect'", CardView.class);
    cardBoardSelectView = view;
    // DebouncingOnClickListener drops a click that follows right after another, so a quick double
    // tap calls onBoardDropDownClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoardDropDownClick();
      }
    });
    target.txtBoard = Utils.findRequiredViewAsType(source, R.id.txtBoard, "field 'txtBoard'", TextView.class);
    target.previousYearBoardCard = Utils.findRequiredViewAsType(source, R.id.previous_year_board_select_card, "field 'previousYearBoardCard'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.idTryAgainBtnNI, "method 'onNoInternetConnectionClick'");
    idTryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoInternetConnectionClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SamplePapersFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetConnection = null;
    target.swipeLayout = null;
    target.noPrevYearSol = null;
    target.cardBoardSelect = null;
    target.txtBoard = null;
    target.previousYearBoardCard = null;
    target.recyclerView = null;

    // Removing the listeners means the views no longer hold a reference to the fragment through
    // them.
    cardBoardSelectView.setOnClickListener(null);
    cardBoardSelectView = null;
    idTryAgainView.setOnClickListener(null);
    idTryAgainView = null;
  }
}
