/*
 * Looks up the recycler view and the progress bar in the fragment's inflated layout and assigns
 * them to its fields. unbind clears those fields again and can run only once per binding.
 */
package com.belravan.unnayan.activity.quiz;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class QuizAdminTopicFragment_ViewBinding implements Unbinder {
  private QuizAdminTopicFragment target;

  @UiThread
  public QuizAdminTopicFragment_ViewBinding(QuizAdminTopicFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_quiz_topic, "field 'recyclerView'", RecyclerView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_quiz_topic, "field 'loader'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizAdminTopicFragment target = this.target;
    // A second unbind finds target already null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loader = null;
  }
}
