/*
 * Binds the fragment's annotated view fields to views in the inflated layout and routes clicks on
 * the two retry buttons to tryAgainNI and tryAgainSWW. The constructor looks up each required view
 * through ButterKnife's Utils, keeps both button views and attaches debouncing click listeners.
 * unbind reverses this by clearing every field and both listeners, and it works only once.
 */
package com.belravan.unnayan.fragments.searchgroups;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class SearchGroupFragment_ViewBinding implements Unbinder {
  private SearchGroupFragment target;

  /**
   * The two button views are kept so unbind can remove their click listeners.
   */
  private View view2131362461;

  private View view2131362462;

  @UiThread
  public SearchGroupFragment_ViewBinding(final SearchGroupFragment target, View source) {
    this.target = target;

    View view;
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressExplore, "field 'loader'", ProgressBar.class);
    target.recyclerViewSearch = Utils.findRequiredViewAsType(source, R.id.recommendedGroupsGridView, "field 'recyclerViewSearch'", RecyclerView.class);
    target.noSearchResults = Utils.findRequiredViewAsType(source, R.id.idSearchResults, "field 'noSearchResults'", FrameLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.idNoInternetLayout, "field 'noInternetLayout'", FrameLayout.class);
    target.somethingWrong = Utils.findRequiredViewAsType(source, R.id.idSomethingWrong, "field 'somethingWrong'", FrameLayout.class);
    // The no-internet button is both a bound field and a click target, so it is looked up once and
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.idTryAgainBtnNI, "field 'tryAgainBtnNI' and method 'tryAgainNI'");
    target.tryAgainBtnNI = Utils.castView(view, R.id.idTryAgainBtnNI, "field 'tryAgainBtnNI'", Button.class);
    view2131362461 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgainNI();
      }
    });
    // The something-wrong button is only a click target, so no field is set for it.
    view = Utils.findRequiredView(source, R.id.idTryAgainSWW, "method 'tryAgainSWW'");
    view2131362462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgainSWW();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchGroupFragment target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loader = null;
    target.recyclerViewSearch = null;
    target.noSearchResults = null;
    target.noInternetLayout = null;
    target.somethingWrong = null;
    target.tryAgainBtnNI = null;

    view2131362461.setOnClickListener(null);
    view2131362461 = null;
    view2131362462.setOnClickListener(null);
    view2131362462 = null;
  }
}
