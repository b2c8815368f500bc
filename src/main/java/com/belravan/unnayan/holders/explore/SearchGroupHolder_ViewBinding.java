/*
 * Binds SearchGroupHolder's grid list and see-more button by id when ButterKnife.bind is called.
 * Both are required, so a layout lacking either fails at bind time. unbind nulls both and throws
 * if called a second time.
 */
package com.belravan.unnayan.holders.explore;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class SearchGroupHolder_ViewBinding implements Unbinder {
  private SearchGroupHolder target;

  @UiThread
  public SearchGroupHolder_ViewBinding(SearchGroupHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewExploreInner, "field 'recyclerView'", RecyclerView.class);
    // The button field is package-private, which lets this class in the same package assign it
    // directly.
    target.seeMoreBtn = Utils.findRequiredViewAsType(source, R.id.idSeeMoreTrends, "field 'seeMoreBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchGroupHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.seeMoreBtn = null;
  }
}
