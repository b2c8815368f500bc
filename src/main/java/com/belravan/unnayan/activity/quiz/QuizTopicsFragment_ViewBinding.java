/*
 * Binds the fragment's six view fields from the inflated layout and clears them again on unbind.
 * The constructor runs through ButterKnife.bind in onViewCreated; each lookup requires the view to
 * exist with the stated type, otherwise binding fails at once. unbind nulls every field and the
 * stored target, so using the views afterwards finds null.
 */
package com.belravan.unnayan.activity.quiz;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class QuizTopicsFragment_ViewBinding implements Unbinder {
  private QuizTopicsFragment target;

  @UiThread
  public QuizTopicsFragment_ViewBinding(QuizTopicsFragment target, View source) {
    this.target = target;

    // The quoted field names appear only in the error raised when a view is missing or has the
    // wrong type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_quiz_topic, "field 'recyclerView'", RecyclerView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_quiz_topic, "field 'loader'", ProgressBar.class);
    target.imageNoContent = Utils.findRequiredViewAsType(source, R.id.imageView_no_content, "field 'imageNoContent'", ImageView.class);
    target.buttonSubscribe = Utils.findRequiredViewAsType(source, R.id.button_subscription_ended, "field 'buttonSubscribe'", Button.class);
    target.textNoContent = Utils.findRequiredViewAsType(source, R.id.textView_no_content, "field 'textNoContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizTopicsFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loader = null;
    target.imageNoContent = null;
    target.buttonSubscribe = null;
    target.textNoContent = null;
  }
}
