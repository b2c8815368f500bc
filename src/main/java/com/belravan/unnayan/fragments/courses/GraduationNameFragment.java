/*
 * Collects the student's name for graduation. The field is prefilled from GraduationActivity's
 * saved status when a name exists. A text watcher then keeps the submit button's enabled state in
 * step with the text length. Submit trims the name, hides the keyboard and passes it to the
 * hosting GraduationInterface. The host must be a GraduationActivity for the cast in
 * onViewCreated, and the submit callback is skipped when the host does not implement
 * GraduationInterface.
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

public class GraduationNameFragment extends BaseFragment {

    /**
     * newInstance stores the status in the arguments under this key, but this class reads the
     * status from GraduationActivity instead.
     */
    private static final String KEY_STATUS = "key_status";
    Typeface fontBold;
    @BindView(R.id.textView14)
    AppCompatTextView label;
    @BindView(R.id.textView_graduation_name)
    EditText mNameEdit;
    @BindView(R.id.button_graduation_name)
    Button mNameButton;

    /**
     * Set in onAttach only for a GraduationInterface host; when it is null, onNameSubmitClick does
     * nothing after validation.
     */
    private GraduationInterface listener;

    public static GraduationNameFragment newInstance(CourseGraduationStatus courseGraduationStatus) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, courseGraduationStatus);
        GraduationNameFragment fragment = new GraduationNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_graduation_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        label.setTypeface(fontBold);
        // disable the button
        mNameButton.setEnabled(false);
        // prefill the name if it was already submitted
        CourseGraduationStatus courseGraduationStatus = ((GraduationActivity) getActivity()).getCourseGraduationStatus();
        // A null at any level leaves the field empty and the button disabled until the user types.
        if (courseGraduationStatus != null && courseGraduationStatus.getData() != null && courseGraduationStatus.getData().getDetails() != null) {
            String name = courseGraduationStatus.getData().getDetails().getStudentName();
            if (name != null) {
                // enable button and set value
                mNameEdit.setText(name);
                mNameButton.setEnabled(true);
            }
        }

        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables submit and 1 to 30 characters enable it; 31 or more, for
                // example, shows the max-length error and disables the button.
                if (s.length() > 0) {
                    if(s.length()>30){
                        mNameEdit.requestFocus();
                        mNameEdit.setError(getString(R.string.max_30_char));
                        mNameButton.setEnabled(false);
                    }else {
                        mNameButton.setEnabled(true);
                    }
                } else {
                    mNameButton.setEnabled(false);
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
        if (context instanceof GraduationInterface)
            listener = (GraduationInterface) context;
    }

    @OnClick(R.id.button_graduation_name)
    void onNameSubmitClick() {
        // Trimming here means a name of only spaces, which the watcher accepts as non-empty, is
        // rejected with an error.
        String name = mNameEdit.getText().toString().trim();
        if (name.length() == 0) {
            mNameEdit.requestFocus();
            mNameEdit.setError("Please enter name");
            return;
        }

        // Without a listener the click neither hides the keyboard nor submits.
        if (listener != null) {
            hideKeyboard();
            listener.onNameSubmitted(this, name);
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Falls back to a new View when nothing has focus, so getWindowToken is never called on
        // null.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
