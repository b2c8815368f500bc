/*
 * Collects the email the graduation certificate is sent to; prefilled from GraduationActivity's
 * saved status and passed to the hosting GraduationInterface on submit.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.model.course.CourseGraduationStatus;

/**
 * The submit button follows the field: it is enabled when there is text and disabled when empty.
 * The address is checked against Android's email pattern only on submit, and a valid one goes to
 * the host listener.
 */
public class GraduationEmailFragment extends BaseFragment {

    private static final String KEY_STATUS = "key_status";
    Typeface fontBold;
    @BindView(R.id.textView14)
    AppCompatTextView label;
    @BindView(R.id.textView_graduation_email)
    EditText mEmailEdit;
    @BindView(R.id.button_graduation_email)
    Button mEmailButton;

    private GraduationInterface listener;

    public static GraduationEmailFragment newInstance(CourseGraduationStatus courseGraduationStatus) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, courseGraduationStatus);
        GraduationEmailFragment fragment = new GraduationEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_graduation_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The font is loaded from assets on every view creation.
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        label.setTypeface(fontBold);
        // disable the button
        mEmailButton.setEnabled(false);
        // prefill the email if it was already submitted
        CourseGraduationStatus courseGraduationStatus = ((GraduationActivity) getActivity()).getCourseGraduationStatus();
        // Each level of the status may be missing. Any missing level leaves the field empty and
        // the button disabled.
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null && courseGraduationStatus.getData().getDetails() != null) {
            String email = courseGraduationStatus.getData().getDetails().getEmail();
            if (email != null) {
                // enable button and set value
                mEmailEdit.setText(email);
                mEmailButton.setEnabled(true);
            }
        }

        mEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text enables the button, spaces included. Example: "  " enables it, but
                // submit trims it to "", which fails the pattern and shows the error.
                if (s.length() > 0) {
                    mEmailButton.setEnabled(true);
                } else {
                    mEmailButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements GraduationInterface. Otherwise a valid
        // submit does nothing.
        if (context instanceof GraduationInterface)
            listener = (GraduationInterface) context;
    }

    @OnClick(R.id.button_graduation_email)
    void onEmailSubmitClick() {
        // The address is trimmed first, so surrounding spaces neither fail the check nor get sent.
        String email = mEmailEdit.getText().toString().trim();
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEdit.requestFocus();
            mEmailEdit.setError("Please enter a valid email");
            return;
        }

        if (listener != null) {
            // The keyboard is hidden before the host gets the address, only when there is a
            // listener.
            hideKeyboard();
            listener.onEmailSubmitted(this, email);
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view a new View is made, so there is always an object to call
        // getWindowToken on.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
