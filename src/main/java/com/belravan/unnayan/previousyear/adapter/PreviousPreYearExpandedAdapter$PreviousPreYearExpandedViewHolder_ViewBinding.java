/*
 * Wires the expanded previous-year row's views into its holder and routes clicks to it. The
 * constructor finds the content holder, subject text, download icon and progress bar in the row
 * view and assigns each to the holder's matching field. It also attaches debounced click listeners
 * to the holder and the icon, which call the holder's onHolderClick and onImageDownloadClick. The
 * two clicked views are kept so unbind can detach their listeners. Unbind may run only once, and
 * afterwards the holder's view fields are null.
 */
package com.belravan.unnayan.previousyear.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PreviousPreYearExpandedAdapter$PreviousPreYearExpandedViewHolder_ViewBinding implements Unbinder {
  private PreviousPreYearExpandedAdapter.PreviousPreYearExpandedViewHolder target;

  /**
   * Kept only so unbind can remove the content holder's click listener; the field below does the
   * same for the download icon.
   */
  private View view7f0a00ea;

  private View view7f0a02d6;

  @UiThread
  public PreviousPreYearExpandedAdapter$PreviousPreYearExpandedViewHolder_ViewBinding(
      final PreviousPreYearExpandedAdapter.PreviousPreYearExpandedViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the row layout, so a layout without one of
    // these views fails at bind time instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.content_holder, "field 'contentHolder' and method 'onHolderClick'");
    target.contentHolder = Utils.castView(view, R.id.content_holder, "field 'contentHolder'", ConstraintLayout.class);
    view7f0a00ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHolderClick();
      }
    });
    target.txtSub = Utils.findRequiredViewAsType(source, R.id.txt_sub, "field 'txtSub'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_download_status, "field 'imgStatus' and method 'onImageDownloadClick'");
    target.imgStatus = Utils.castView(view, R.id.img_download_status, "field 'imgStatus'", ImageView.class);
    view7f0a02d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageDownloadClick();
      }
    });
    target.progressStatus = Utils.findRequiredViewAsType(source, R.id.progress_status, "field 'progressStatus'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousPreYearExpandedAdapter.PreviousPreYearExpandedViewHolder target = this.target;
    // A second unbind call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentHolder = null;
    target.txtSub = null;
    target.imgStatus = null;
    target.progressStatus = null;

    view7f0a00ea.setOnClickListener(null);
    view7f0a00ea = null;
    view7f0a02d6.setOnClickListener(null);
    view7f0a02d6 = null;
  }
}
