/*
 * Binds a board row's container, two texts, radio button and divider into the view holder. Clicks
 * on either the container or the radio button go to the same onBoardSelected handler. Both
 * clickable views are also kept in this binder so that unbind can detach their listeners after
 * clearing the holder's fields. unbind works only once; a second call throws because target is
 * already null.
 */
package com.belravan.unnayan.previousyear.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class BoardSelectAdapter$BoardSelectViewHolder_ViewBinding implements Unbinder {
  private BoardSelectAdapter.BoardSelectViewHolder target;

  private View layoutHolderView;

  private View radioButtonView;

  @UiThread
  public BoardSelectAdapter$BoardSelectViewHolder_ViewBinding(
      final BoardSelectAdapter.BoardSelectViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so the view is found once and then
    // cast to ConstraintLayout; a view of another type makes castView throw.
    view = Utils.findRequiredView(source, R.id.layoutHolder, "field 'layoutHolder' and method 'onBoardSelected'");
    target.layoutHolder = Utils.castView(view, R.id.layoutHolder, "field 'layoutHolder'", ConstraintLayout.class);
    layoutHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoardSelected();
      }
    });
    target.txtHead = Utils.findRequiredViewAsType(source, R.id.txt_head, "field 'txtHead'", TextView.class);
    target.txtSubhead = Utils.findRequiredViewAsType(source, R.id.txt_subhead, "field 'txtSubhead'", TextView.class);
    // This follows the same pattern as the container, so tapping the radio button itself takes the
    // same selection path as tapping the row.
    view = Utils.findRequiredView(source, R.id.radioButton, "field 'radioButton' and method 'onBoardSelected'");
    target.radioButton = Utils.castView(view, R.id.radioButton, "field 'radioButton'", RadioButton.class);
    radioButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoardSelected();
      }
    });
    // The divider is kept as a plain View, so no cast is applied.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardSelectAdapter.BoardSelectViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutHolder = null;
    target.txtHead = null;
    target.txtSubhead = null;
    target.radioButton = null;
    target.view = null;

    // Both listeners are removed because each anonymous listener still holds the holder as its
    // target.
    layoutHolderView.setOnClickListener(null);
    layoutHolderView = null;
    radioButtonView.setOnClickListener(null);
    radioButtonView = null;
  }
}
