/*
 * Assigns the fragment's WebView and ProgressBar from the required views in the source view
 * supplied by the caller, failing if either is absent. unbind nulls both fields and drops the
 * stored target, so calling it twice throws IllegalStateException.
 */
package com.belravan.unnayan.activity.quiz;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class QuizWebViewFragment_ViewBinding implements Unbinder {
  private QuizWebViewFragment target;

  @UiThread
  public QuizWebViewFragment_ViewBinding(QuizWebViewFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview_fragment, "field 'webView'", WebView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressbar_fragment, "field 'loader'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizWebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loader = null;
  }
}
