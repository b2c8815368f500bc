/*
 * Looks up the required app bar view in the activity's window decor view and assigns it to
 * appBarLayout; the one-argument constructor delegates to the two-argument one with that decor
 * view. unbind clears both the field and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.belravan.unnayan.activity.quiz;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.appbar.AppBarLayout;

public class QuizWebViewActivity_ViewBinding implements Unbinder {
  private QuizWebViewActivity target;

  @UiThread
  public QuizWebViewActivity_ViewBinding(QuizWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizWebViewActivity_ViewBinding(QuizWebViewActivity target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
  }
}
