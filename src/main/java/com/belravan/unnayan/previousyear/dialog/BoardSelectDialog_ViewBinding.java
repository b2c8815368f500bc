/*
 * Connects the board dialog's close icon and board list fields to views in its layout, and clears
 * both fields once on unbind.
 */
package com.belravan.unnayan.previousyear.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class BoardSelectDialog_ViewBinding implements Unbinder {
  private BoardSelectDialog target;

  @UiThread
  public BoardSelectDialog_ViewBinding(BoardSelectDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the error
    // message names the field.
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
    target.boardSelectRecyclerView = Utils.findRequiredViewAsType(source, R.id.boardRecyclerView, "field 'boardSelectRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardSelectDialog target = this.target;
    // Calling unbind twice throws because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.boardSelectRecyclerView = null;
  }
}
