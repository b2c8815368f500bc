/*
 * Connects QuizTestActivity's list, progress bar, no-content image and no-content text fields to
 * views by id, and unbind clears them.
 */
package com.belravan.unnayan.activity.quiz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class QuizTestActivity_ViewBinding implements Unbinder {
  private QuizTestActivity target;

  /**
   * Uses the window's decor view as the search root, so it must run after the activity has set its
   * content view.
   */
  @UiThread
  public QuizTestActivity_ViewBinding(QuizTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizTestActivity_ViewBinding(QuizTestActivity target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent or the view has another type, with the
    // quoted text naming the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_quiz_topic, "field 'recyclerView'", RecyclerView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_quiz_topic, "field 'loader'", ProgressBar.class);
    target.imageNoContent = Utils.findRequiredViewAsType(source, R.id.imageView_no_content, "field 'imageNoContent'", ImageView.class);
    target.textNoContent = Utils.findRequiredViewAsType(source, R.id.textView_no_content, "field 'textNoContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because target is nulled before the fields are released.
    QuizTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loader = null;
    target.imageNoContent = null;
    target.textNoContent = null;
  }
}
