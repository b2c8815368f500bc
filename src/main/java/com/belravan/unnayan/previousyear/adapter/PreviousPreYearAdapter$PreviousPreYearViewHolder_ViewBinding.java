/*
 * Fills a year row holder's expand panel, nested list, year and count texts and arrow icon. Clicks
 * on the holder view are sent to itemHolderClick, which toggles the row. The clickable view is not
 * a field of the holder, so this binder keeps it to remove its listener in unbind. After unbind,
 * target is null and another call throws.
 */
package com.belravan.unnayan.previousyear.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PreviousPreYearAdapter$PreviousPreYearViewHolder_ViewBinding implements Unbinder {
  private PreviousPreYearAdapter.PreviousPreYearViewHolder target;

  private View holderView;

  @UiThread
  public PreviousPreYearAdapter$PreviousPreYearViewHolder_ViewBinding(
      final PreviousPreYearAdapter.PreviousPreYearViewHolder target, View source) {
    this.target = target;

    View view;
    target.layoutExpand = Utils.findRequiredViewAsType(source, R.id.layoutExpand, "field 'layoutExpand'", RelativeLayout.class);
    target.expandRecyclerView = Utils.findRequiredViewAsType(source, R.id.expandRecyclerView, "field 'expandRecyclerView'", RecyclerView.class);
    target.txtYear = Utils.findRequiredViewAsType(source, R.id.txt_year, "field 'txtYear'", TextView.class);
    target.txtSubCount = Utils.findRequiredViewAsType(source, R.id.txt_sub_count, "field 'txtSubCount'", TextView.class);
    target.imgExpand = Utils.findRequiredViewAsType(source, R.id.img_expand, "field 'imgExpand'", ImageView.class);
    // Only the click is bound here, so the view is checked for presence but never cast.
    view = Utils.findRequiredView(source, R.id.holder, "method 'itemHolderClick'");
    holderView = view;
    // Debouncing drops a second tap that arrives before the main thread's next pass, so a fast
    // double tap does not expand and then collapse the row at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemHolderClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousPreYearAdapter.PreviousPreYearViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutExpand = null;
    target.expandRecyclerView = null;
    target.txtYear = null;
    target.txtSubCount = null;
    target.imgExpand = null;

    // Clearing the listener cuts the link from the view to the holder, which the anonymous
    // listener captures.
    holderView.setOnClickListener(null);
    holderView = null;
  }
}
