/*
 * Lets the user pick one or more "what went wrong" options from the graduation status held by the
 * host GraduationActivity, then hands the picks to a GraduationInterface host. onViewCreated binds
 * the views, loads a font and two colors, disables the next button and calls setupOptions.
 * setupOptions inflates one row for every two options and pre-selects options already found in the
 * status. Every tap, and every pre-selection, goes through handleTextViewOptionClick, which
 * toggles the option in selectedValues and enables the button only while that list is non-empty.
 * The button passes selectedValues to the listener set in onAttach.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.model.course.CourseGraduationStatus;

import java.util.ArrayList;
import java.util.List;

public class GraduationWrongedFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the status parcelable.
     */
    private static final String KEY_STATUS = "key_status";

    @BindView(R.id.wronged_item_container)
    LinearLayout mLayoutContainer;

    @BindView(R.id.button_graduation_wronged)
    Button mNextButton;

    @BindView(R.id.textView14)
    TextView label;
    Typeface fontBold;

    private int selectedTextColor;
    private int unselectedTextColor;

    private GraduationInterface listener;
    private List<String> whatWentWrongOptions;
    /**
     * Picked option strings, in pick order. setupOptions replaces it with a new empty list on each
     * rebuild, and this same list object is handed to the listener on submit.
     */
    private List<String> selectedValues = new ArrayList<>();

    public GraduationWrongedFragment() {
    }

    public static GraduationWrongedFragment newInstance(CourseGraduationStatus status) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_STATUS, status);
        GraduationWrongedFragment fragment = new GraduationWrongedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graduation_item_wronged, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        label.setTypeface(fontBold);
        // Both colors must be loaded before setupOptions, because pre-selection there already
        // applies selectedTextColor and unselectedTextColor.
        selectedTextColor = ContextCompat.getColor(getActivity(), R.color.ivqTextColorCA);
        unselectedTextColor = ContextCompat.getColor(getActivity(), R.color.dark_50);
        // Starts disabled; any option pre-selected in setupOptions re-enables it through
        // handleTextViewOptionClick.
        mNextButton.setEnabled(false);
        // Reads the status from the host cast to GraduationActivity, so this fragment must be
        // attached to that activity or the cast throws.
        setupOptions(((GraduationActivity) getActivity()).getCourseGraduationStatus());
    }

    /**
     * Rebuilds the option rows from status and returns without touching the current views when
     * status or its option list is null. With 5 options the loop runs for i = 0, 2 and 4, giving
     * three rows. On the last row the right view gets the tag whatwentwrong5 but no text, and its
     * clicks are ignored.
     */
    public void setupOptions(CourseGraduationStatus status) {
        if (status == null)
            return;

        whatWentWrongOptions = status.getData().getWhatWentWrongOptions();
        if (whatWentWrongOptions == null) {
            return;
        }

        // Clearing the views and the selection together keeps the view tags and selectedValues in
        // step when this is called again.
        mLayoutContainer.removeAllViews();
        selectedValues = new ArrayList<>();

        int size = whatWentWrongOptions.size();

        // Options are laid out two per row; each view's tag carries its option index
        for (int i = 0; i < size; i += 2) {
            LinearLayout viewContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.graduation_wronged_row, mLayoutContainer, false);
            String left = whatWentWrongOptions.get(i);
            String right = null;
            // On the last row of an odd-length list, tempIndex equals size. The right view still
            // gets that tag, so the guard in its click listener is what keeps
            // handleTextViewOptionClick from calling get(size).
            int tempIndex = i + 1;

            if (tempIndex < size ) {
                right = whatWentWrongOptions.get(tempIndex);
            }

            TextView firstTextView = (TextView) viewContainer.getChildAt(0);
            TextView secondTextView = (TextView) viewContainer.getChildAt(1);

            firstTextView.setTag("whatwentwrong" + i);
            secondTextView.setTag("whatwentwrong" + tempIndex);

            firstTextView.setText(left);
            // Options already in this list are toggled on here. This adds them to selectedValues,
            // draws them as selected and enables the next button before the user taps anything.
            List<String> alreadySelectedData = status.getData().getDetails().getAlreadyNpsSelected();
            if (alreadySelectedData != null && alreadySelectedData.contains(left)) {
                handleTextViewOptionClick(firstTextView);
            }
            firstTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleTextViewOptionClick(firstTextView);
                }
            });

            secondTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tempIndex < size) {
                        handleTextViewOptionClick(secondTextView);
                    }
                }
            });

            if (right != null) {
                secondTextView.setText(right);
                if (alreadySelectedData != null && alreadySelectedData.contains(right)) {
                    handleTextViewOptionClick(secondTextView);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutContainer.addView(viewContainer, params);
        }
    }

    /**
     * Recovers the option index from the view's tag; for example, the tag whatwentwrong3 gives
     * index 3. It then toggles that option string. If the string is already in selectedValues it
     * is removed and the view is drawn unselected; otherwise it is added and the view gets the
     * tick drawable and the selected color. Matching is by string, so two options with equal text
     * share one selection entry.
     */
    private void handleTextViewOptionClick(TextView textView) {
        int index = Integer.valueOf(((String)textView.getTag()).replace("whatwentwrong", ""));
        String data = whatWentWrongOptions.get(index);
        if (selectedValues.contains(data)) {
            selectedValues.remove(data);
            textView.setSelected(false);
            textView.setTextColor(unselectedTextColor);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);;
        } else {
            selectedValues.add(data);
            textView.setSelected(true);
            textView.setTextColor(selectedTextColor);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_blue_tick, 0, 0, 0);
            textView.setCompoundDrawablePadding(10);
        }

        // The button is enabled exactly while at least one option is selected.
        if (selectedValues.size() <= 0) {
            mNextButton.setEnabled(false);
        } else {
            mNextButton.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host context implements GraduationInterface; otherwise
        // it stays null and submitting does nothing.
        if (context instanceof GraduationInterface) {
            listener = (GraduationInterface) context;
        }
    }

    @OnClick(R.id.button_graduation_wronged)
    void onFeedbackSubmitClick() {
        if (listener != null) {
            // Passes the live selectedValues list rather than a copy.
            listener.onWhatsWrongSubmitted(this, selectedValues);
        }
    }

}
