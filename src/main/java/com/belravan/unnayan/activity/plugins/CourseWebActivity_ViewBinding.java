/*
 * Wires the course activity's WebView, progress bar, toolbar and enroll button from the inflated
 * layout, and clears them again on unbind. The constructor fails if any required id is missing and
 * routes button taps to onNextClick. unbind may run only once; afterwards the activity's view
 * fields are null.
 */
package com.belravan.unnayan.activity.plugins;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CourseWebActivity_ViewBinding implements Unbinder {
  private CourseWebActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View view2131362031;

  @UiThread
  public CourseWebActivity_ViewBinding(CourseWebActivity target) {
    // With only an activity given, the window's decor view is the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseWebActivity_ViewBinding(final CourseWebActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview_course_web, "field 'webView'", WebView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressbar_course_web, "field 'loader'", ProgressBar.class);
    target.mWebViewToolbar = Utils.findRequiredViewAsType(source, R.id.web_toolbar, "field 'mWebViewToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.continueToEnrollButton, "method 'onNextClick'");
    view2131362031 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseWebActivity target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loader = null;
    target.mWebViewToolbar = null;

    view2131362031.setOnClickListener(null);
    view2131362031 = null;

  }
}
