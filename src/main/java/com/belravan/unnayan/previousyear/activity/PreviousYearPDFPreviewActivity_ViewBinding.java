/*
 * Binds the app bar, toolbar and PDF view of the preview activity's layout into its fields, and
 * clears them again on unbind. The one-argument constructor searches the window's decor view,
 * while the two-argument one takes any root view. Each instance can be unbound once; a second
 * unbind finds target null and throws.
 */
package com.belravan.unnayan.previousyear.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;

public class PreviousYearPDFPreviewActivity_ViewBinding implements Unbinder {
  private PreviousYearPDFPreviewActivity target;

  @UiThread
  public PreviousYearPDFPreviewActivity_ViewBinding(PreviousYearPDFPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviousYearPDFPreviewActivity_ViewBinding(PreviousYearPDFPreviewActivity target,
      View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousYearPDFPreviewActivity target = this.target;
    // Nulling target before clearing the fields makes a repeated unbind fail here rather than
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.pdfView = null;
  }
}
