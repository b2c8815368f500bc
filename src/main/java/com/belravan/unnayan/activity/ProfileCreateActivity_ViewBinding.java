/*
 * Connects ProfileCreateActivity's @BindView fields and its Done button handler to views in the
 * inflated layout, and undoes that wiring in unbind. The one-argument constructor searches the
 * whole window decor view. unbind clears the activity's fields and the click listener, and may be
 * called only once.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ProfileCreateActivity_ViewBinding implements Unbinder {
  private ProfileCreateActivity target;

  private View view2131362105;

  @UiThread
  public ProfileCreateActivity_ViewBinding(ProfileCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileCreateActivity_ViewBinding(final ProfileCreateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout mismatch fails here at bind time rather than later.
    target.mPrimaryNameTextView = Utils.findRequiredViewAsType(source, R.id.primaryNameTextView, "field 'mPrimaryNameTextView'", EditText.class);
    target.mSecondaryNameTextView = Utils.findRequiredViewAsType(source, R.id.secondaryNameTextView, "field 'mSecondaryNameTextView'", EditText.class);
    target.chooseStudent = Utils.findRequiredViewAsType(source, R.id.idStudent, "field 'chooseStudent'", LinearLayout.class);
    target.chooseTeacher = Utils.findRequiredViewAsType(source, R.id.idTeacher, "field 'chooseTeacher'", LinearLayout.class);
    target.chooseParent = Utils.findRequiredViewAsType(source, R.id.idParent, "field 'chooseParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.doneButton, "method 'onClickDoneButton'");
    // Held so unbind can remove the click listener from the same view.
    view2131362105 = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after one it already handled,
    // which limits double taps on Done.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDoneButton(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileCreateActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrimaryNameTextView = null;
    target.mSecondaryNameTextView = null;
    target.chooseStudent = null;
    target.chooseTeacher = null;
    target.chooseParent = null;

    view2131362105.setOnClickListener(null);
    view2131362105 = null;
  }
}
