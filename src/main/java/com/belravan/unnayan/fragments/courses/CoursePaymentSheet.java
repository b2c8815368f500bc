/*
 * Shows a bottom sheet where the user picks one of a course's packages and sees its price before
 * moving on to choose a payment mode. openSheet packs the ids, course, group and package list into
 * the arguments, and onCreate reads them back. setupDialog then inflates and binds the layout,
 * hooks the sheet behaviour and, when packages exist, fills a grid and wires the continue button.
 * Tapping a package redraws the price and updates the selected index, which the continue button
 * uses to pick the package it passes on.
 */
package com.belravan.unnayan.fragments.courses;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CoursePaymentModeSelect;
import com.belravan.unnayan.adapter.course.CoursePackageAdapter;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;

public class CoursePaymentSheet extends BottomSheetDialogFragment implements CoursePackageAdapter.OnCoursePackageItemClickListener {

    private static String TAG = CoursePaymentSheet.class.getCanonicalName();

    public static final String GROUP_ID = "group_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String KEY_PACKAGES = "KEY_PACKAGES";
    public static final String KEY_COURSE = "KEY_CHAPTER";
    public static final String GROUP = "group";

    @BindView(R.id.recycler_view_course_package)
    RecyclerView recyclerView;
    @BindView(R.id.textView_course_package_price)
    TextView textFinalPrice;
    @BindView(R.id.button_course_package)
    Button buttonContinue;
    private CoursePackageAdapter adapter;

    @State
    Course course;
    @State
    Group group;
    @State
    String groupId;
    @State
    String profileId;
    @State
    ArrayList<CoursePackage> coursePackages;

    /**
     * Dismisses the fragment once the sheet reaches the hidden state; slide progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Index into coursePackages of the chosen package, set by setFinalPriceText and read by the
     * continue button. It is not among the saved state fields, so every new instance starts at 0,
     * the first package.
     */
    private int selectedPosition = 0;

    /**
     * These argument keys are the public constants, not the field-name keys the state helper uses,
     * so onCreate must read them back with the same constants.
     */
    public static void openSheet(FragmentManager manager, String groupId, String profileId, Course course, ArrayList<CoursePackage> coursePackages, Group group) {
        BottomSheetDialogFragment bottomSheetDialogFragment = new CoursePaymentSheet();
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(GROUP_ID, groupId);
        bundle.putParcelable(KEY_COURSE, course);
        bundle.putParcelable(GROUP, group);
        bundle.putParcelableArrayList(KEY_PACKAGES, coursePackages);

        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.show(manager, bottomSheetDialogFragment.getTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(getActivity());
        // Saved state is restored first, and then any arguments overwrite the same five fields, so
        // when arguments exist they win over the restored values.
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (getArguments() != null) {
            profileId = getArguments().getString(PROFILE_ID);
            groupId = getArguments().getString(GROUP_ID);
            course = getArguments().getParcelable(KEY_COURSE);
            group = getArguments().getParcelable(GROUP);
            coursePackages = getArguments().getParcelableArrayList(KEY_PACKAGES);
        }

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The layout is inflated with no parent and set as the dialog content, then bound so the
        // annotated view fields can be used in the rest of this method.
        View contentView = View.inflate(getContext(), R.layout.fragment_payment_sheet, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);

        // The content view's parent is the sheet container. Its layout params are cast to the
        // coordinator kind to reach the sheet behaviour, and the cast throws if the parent uses
        // another layout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The sheet is made not hideable so it cannot be swiped away; the callback still dismisses
        // the fragment if the sheet ever reaches the hidden state.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setHideable(false);
        }

        // With a null or empty package list, the grid is never set up and the continue button gets
        // no click listener, so pressing it does nothing.
        if (coursePackages != null && !coursePackages.isEmpty()) {
            initRecyclerView();
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the package at selectedPosition, which stays 0 until the user taps
                    // another package.
                    CoursePaymentModeSelect.startActivity(getActivity(),
                            groupId, profileId, course, coursePackages.get(selectedPosition), group);
                }
            });
        }
    }

    /**
     * Sets up the package grid and shows the first package's price. If that first entry is null,
     * it hides the price and disables continue instead. It needs the bound views, so it runs only
     * after binding.
     */
    private void initRecyclerView() {
        // up to three columns
        int spanCount = coursePackages.size() % 3;
        // The remainder covers one or two packages: 1 gives one column and 2 gives two. Three or
        // more is forced to three; for example 4 gives 4 % 3 = 1 before this override sets 3.
        if (coursePackages.size() >= 3) {
            spanCount = 3;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null);

        // The fragment itself is the adapter's click listener, so taps on a package arrive at
        // onCoursePackageClick.
        adapter = new CoursePackageAdapter(getActivity(), coursePackages, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Index 0 exists here: setupDialog calls this only with a non-empty package list.
        if (coursePackages.get(0) != null) {
            setFinalPriceText(coursePackages.get(0), 0);
        } else {
            textFinalPrice.setVisibility(View.GONE);
            buttonContinue.setEnabled(false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the five state fields after the superclass state, so they survive recreation.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen tracking needs a host activity, so it is skipped when the fragment is not
        // attached.
        if (getActivity() != null) {
            Belravan.getInstance().trackScreenView(this.getClass().getName(), getActivity());
        }
    }

    @Override
    public void onCoursePackageClick(View view, int pos, CoursePackage coursePackage) {
        // Records pos as the selection and redraws the price for the tapped package.
        setFinalPriceText(coursePackage, pos);
    }

    /**
     * Builds the label as the localized prefix followed by the price, then colours the price part
     * green and doubles its size. Both spans run from the prefix length to the end of the text, so
     * they cover only the price: with a 9-character prefix and price 500, they span indices 9 to
     * 12.
     */
    private void setFinalPriceText(CoursePackage coursePackage, int position) {
        selectedPosition = position;
        String yourTotalPaymentIsRs = getString(R.string.your_total_payment_is_rs);
        String finalPrice = yourTotalPaymentIsRs + coursePackage.getPrice();
        Spannable textSpannable = new SpannableString(finalPrice);
        textSpannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.md_green_400)),
                String.valueOf(yourTotalPaymentIsRs).length(),
                finalPrice.length(),
                0
        );
        textSpannable.setSpan(
                new RelativeSizeSpan(2f),
                String.valueOf(yourTotalPaymentIsRs).length(),
                finalPrice.length(),
                0
        );
        textFinalPrice.setText(textSpannable);
    }
}
