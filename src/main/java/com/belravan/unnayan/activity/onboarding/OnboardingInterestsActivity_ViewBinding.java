/*
 * Connects OnboardingInterestsActivity's view fields to the views in its layout by id, and routes
 * clicks on the done and skip buttons to onDoneClick and onSkipClick. The constructor must run
 * after the layout is set. unbind undoes the binding by clearing the fields and listeners, and it
 * can run only once.
 */
package com.belravan.unnayan.activity.onboarding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class OnboardingInterestsActivity_ViewBinding implements Unbinder {
  private OnboardingInterestsActivity target;

  private View buttonDoneView;

  private View buttonSkipView;

  @UiThread
  public OnboardingInterestsActivity_ViewBinding(OnboardingInterestsActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnboardingInterestsActivity_ViewBinding(final OnboardingInterestsActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field if the id is missing or the view has a different type.
    target.loader = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_interest_progress, "field 'loader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.onboarding_interest_done_button, "field 'buttonDone' and method 'onDoneClick'");
    target.buttonDone = Utils.castView(view, R.id.onboarding_interest_done_button, "field 'buttonDone'", TextView.class);
    // Kept here so that unbind can remove the click listener later.
    buttonDoneView = view;
    // The debouncing listener drops a click that arrives right after another, so a double tap does
    // not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.onboarding_interest_container, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_onboarding_skip_interests, "field 'buttonSkip' and method 'onSkipClick'");
    target.buttonSkip = Utils.castView(view, R.id.button_onboarding_skip_interests, "field 'buttonSkip'", TextView.class);
    buttonSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
    target.textViewError = Utils.findRequiredViewAsType(source, R.id.error_text_top, "field 'textViewError'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.onboarding_interest_scroll_view, "field 'scrollView'", NestedScrollView.class);
  }

  /**
   * A second call throws, because the first call clears target.
   */
  @Override
  @CallSuper
  public void unbind() {
    OnboardingInterestsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loader = null;
    target.buttonDone = null;
    target.recyclerView = null;
    target.buttonSkip = null;
    target.textViewError = null;
    target.scrollView = null;

    // Removes the click listeners so the views no longer reach the activity.
    buttonDoneView.setOnClickListener(null);
    buttonDoneView = null;
    buttonSkipView.setOnClickListener(null);
    buttonSkipView = null;
  }
}
