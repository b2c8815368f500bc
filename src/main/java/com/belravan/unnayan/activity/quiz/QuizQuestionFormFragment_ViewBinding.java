/*
 * Connects QuizQuestionFormFragment's three view fields to views found in an inflated layout, and
 * unbind clears those fields again.
 */
package com.belravan.unnayan.activity.quiz;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class QuizQuestionFormFragment_ViewBinding implements Unbinder {
  private QuizQuestionFormFragment target;

  @UiThread
  public QuizQuestionFormFragment_ViewBinding(QuizQuestionFormFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field in that error.
    target.viewQuestion = Utils.findRequiredViewAsType(source, R.id.quiz_question_edittext, "field 'viewQuestion'", EditText.class);
    target.viewDeleteOption = Utils.findRequiredViewAsType(source, R.id.quiz_question_option_button_delete, "field 'viewDeleteOption'", AppCompatButton.class);
    target.viewAddOption = Utils.findRequiredViewAsType(source, R.id.quiz_question_option_button_add, "field 'viewAddOption'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind call throw instead of running twice.
    QuizQuestionFormFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewQuestion = null;
    target.viewDeleteOption = null;
    target.viewAddOption = null;
  }
}
