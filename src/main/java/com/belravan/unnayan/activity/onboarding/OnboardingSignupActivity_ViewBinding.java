/*
 * Binds the activity's view fields by resource id, searching the decor view or a given root, and
 * fails if a view is missing or has the wrong type. It also wires the create-profile button to
 * onCreateProfileClick. unbind reverses this by nulling every bound field and removing the click
 * listener, and it can run only once.
 */
package com.belravan.unnayan.activity.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.textfield.TextInputLayout;

public class OnboardingSignupActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private OnboardingSignupActivity target;

    /**
     * Kept separately so unbind can detach the listener after the button field on the target has
     * been nulled.
     */
    private View buttonCreateProfileView;

    @UiThread
    public OnboardingSignupActivity_ViewBinding(OnboardingSignupActivity target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OnboardingSignupActivity_ViewBinding(OnboardingSignupActivity target, View source) {
        this.target = target;

        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.onboarding_signup_layout_container, "field 'layoutContainer'", NestedScrollView.class);
        target.textViewError = Utils.findRequiredViewAsType(source, R.id.error_text_top, "field 'textViewError'", TextView.class);
        target.loader = Utils.findRequiredViewAsType(source, R.id.onboarding_otp_signup_progress, "field 'loader'", ProgressBar.class);
        View view;
        // One lookup serves both the field and the click method, and the description names both
        // for any error message.
        view = Utils.findRequiredView(source, R.id.onboarding_signup_create_profile_button, "field 'buttonCreateProfile' and method 'onCreateProfileClick'");
        target.buttonCreateProfile = Utils.castView(view, R.id.onboarding_signup_create_profile_button, "field 'buttonCreateProfile'", TextView.class);
        buttonCreateProfileView = view;
        // The debouncing listener drops rapid repeat clicks, a guard in addition to the loading
        // state in the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCreateProfileClick();
            }
        });
        target.textInputLayoutChild = Utils.findRequiredViewAsType(source, R.id.onboarding_signup_child_name_container, "field 'textInputLayoutChild'", TextInputLayout.class);
        target.editTextName = Utils.findRequiredViewAsType(source, R.id.onboarding_signup_name, "field 'editTextName'", EditText.class);
        target.editTextChildName = Utils.findRequiredViewAsType(source, R.id.onboarding_signup_child_name, "field 'editTextChildName'", EditText.class);
        target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.onboarding_signup_email, "field 'editTextEmail'", EditText.class);
        target.chooseStudent = Utils.findRequiredViewAsType(source, R.id.idStudent, "field 'chooseStudent'", LinearLayout.class);
        target.chooseTeacher = Utils.findRequiredViewAsType(source, R.id.idTeacher, "field 'chooseTeacher'", LinearLayout.class);
        target.chooseParent = Utils.findRequiredViewAsType(source, R.id.idParent, "field 'chooseParent'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OnboardingSignupActivity target = this.target;
        // A second call throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutContainer = null;
        target.textViewError = null;
        target.loader = null;
        target.buttonCreateProfile = null;
        target.textInputLayoutChild = null;
        target.editTextName = null;
        target.editTextChildName = null;
        target.editTextEmail = null;
        target.chooseStudent = null;
        target.chooseTeacher = null;
        target.chooseParent = null;

        // Uses the saved view reference because target.buttonCreateProfile is already null by this
        // point.
        buttonCreateProfileView.setOnClickListener(null);
        buttonCreateProfileView = null;
    }
}
