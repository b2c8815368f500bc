/*
 * Collects the graduation feedback text and passes it to the host through
 * GraduationInterface.onFeedbackSubmitted. onViewCreated disables submit, fills any saved feedback
 * from the host activity's status, and then adds a watcher. The watcher keeps submit enabled only
 * while the trimmed text has at least 10 characters, and shows the minimum-length hint otherwise.
 * The submit handler checks for empty text once more before calling the host.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.model.course.CourseGraduationStatus;

public class GraduationFeedbackFragment extends BaseFragment {
    private static final String KEY_STATUS = "key_status";
    @BindView(R.id.textView_graduation_feedback)
    EditText mFeedbackEdit;
    @BindView(R.id.button_graduation_feedback)
    Button mFeedbackButton;
    @BindView(R.id.textView14)
    TextView mTitleText;
    @BindView(R.id.minimum_characters_hint)
    TextView minimumCharactersHint;
    Typeface fontBold;
    /**
     * Set in onAttach only when the host implements GraduationInterface; while it is null, submits
     * do nothing.
     */
    private GraduationInterface listener;

    public static GraduationFeedbackFragment newInstance(CourseGraduationStatus graduationStatus) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, graduationStatus);

        GraduationFeedbackFragment fragment = new GraduationFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graduation_item_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        mTitleText.setTypeface(fontBold);

        // Submit starts disabled; only the prefill below or the watcher turns it on.
        mFeedbackButton.setEnabled(false);

        // Keep the parent from intercepting touches while the user scrolls inside the edit text
        mFeedbackEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Claimed on every event, including the first down, so a drag scrolls the text
                // instead of being taken by the parent.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Released on ACTION_UP so the parent can handle later gestures. Returning
                        // false leaves the edit text's own handling of the event intact.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // The host must be a GraduationActivity, or this cast throws ClassCastException.
        CourseGraduationStatus graduationStatus = ((GraduationActivity) getActivity()).getCourseGraduationStatus();
        if (graduationStatus != null) {
            if (graduationStatus.getData() != null) {
                if (graduationStatus.getData().getDetails() != null) {
                    String feedback = graduationStatus.getData().getDetails().getFdbk();
                    if (feedback != null) {
                        // The watcher is added only after this line, so this setText does not run
                        // it. Any non-null saved text enables submit and hides the hint, whatever
                        // its length.
                        mFeedbackEdit.setText(feedback);
                        minimumCharactersHint.setVisibility(View.INVISIBLE);
                        mFeedbackButton.setEnabled(true);
                    }
                }
            }
        }

        mFeedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed length decides: "  great  " counts 5 and keeps submit disabled with the
                // hint shown, while "great work" counts 10 and enables it.
                if (s.toString().trim().length() >= 10) {
                    mFeedbackButton.setEnabled(true);
                    minimumCharactersHint.setVisibility(View.INVISIBLE);
                } else {
                    mFeedbackButton.setEnabled(false);
                    minimumCharactersHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof GraduationInterface)
            listener = (GraduationInterface) context;
    }

    @OnClick(R.id.button_graduation_feedback)
    void onFeedbackSubmitClick() {
        String feedback = mFeedbackEdit.getText().toString().trim();
        // A saved empty feedback is non-null, so the prefill enables submit for it. This check
        // then catches it and shows the review prompt as the error.
        if (feedback.length() == 0) {
            mFeedbackEdit.requestFocus();
            mFeedbackEdit.setError(getString(R.string.write_a_review));
            return;
        }
        if (listener != null)
            listener.onFeedbackSubmitted(this, feedback);

    }
}
