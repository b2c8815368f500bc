/*
 * Shows an onboarding screen where the user picks interests from a server-supplied list, laid out
 * as wrapping chips, and then either submits them or skips to the main group screen. onCreate
 * hides the done button, starts the first fetch and attaches the adapter. Each tap comes back
 * through onInterestPick, which updates selectedData and then shows or hides the done button. The
 * done button posts selectedData, and both a successful submit and a skip end in moveToDashboard,
 * which forwards the deep link. Fields marked @State are saved and restored by the Icepick helper,
 * and pending network calls are cancelled in onDestroy.
 */
package com.belravan.unnayan.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.adapter.PickInterestAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.onboarding.UserInterestBase;
import com.belravan.unnayan.model.onboarding.UserInterestPostBody;
import com.belravan.unnayan.model.onboarding.UserInterests;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.network.SimpleServerCallListener;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import icepick.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Taps on chips arrive through onInterestPick, because the activity passes itself to
 * PickInterestAdapter as the listener.
 */
public class OnboardingInterestsActivity extends BaseActivity implements PickInterestAdapter.OnInterestPickListener {

    @BindView(R.id.onboarding_interest_container)
    RecyclerView recyclerView;

    @BindView(R.id.onboarding_interest_scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.button_onboarding_skip_interests)
    TextView buttonSkip;

    @BindView(R.id.error_text_top)
    TextView textViewError;

    @BindView(R.id.onboarding_interest_done_button)
    TextView buttonDone;

    // progress bar
    @BindView(R.id.onboarding_otp_interest_progress)
    ProgressBar loader;

    /**
     * The list's original bottom padding, recorded on the first pick; the scroll listener puts it
     * back when the user scrolls away from the end. It stays 0 until that first pick.
     */
    @State
    int initPaddingScroller = 0;

    /**
     * True while the done button is shown or animating in. animateButtonHide clears it,
     * animateButtonShow sets it, and the scroll listener does nothing while it is false.
     */
    @State
    boolean buttonVisible = true;

    @Nullable
    @State
    DeepLinkData mDeepLinkData;  // will be null in case of no deep link found

    /**
     * Ids of the checked interests, in the order they were picked; submit sends this list as it
     * is.
     */
    @State
    ArrayList<String> selectedData = new ArrayList<>();

    /**
     * Interests in adapter order, so a position from onInterestPick indexes straight into this
     * list.
     */
    @State
    ArrayList<UserInterests> data = new ArrayList<>();

    PickInterestAdapter viewAdapter;

    /**
     * Kept so they can be cancelled when a new fetch starts or when the activity is destroyed.
     */
    private Call<UserInterestBase> fetchUserInterestCall;
    private Call<ResponseBody> submitUserInterestsCall;

    /**
     * True while the done button's show or hide animation runs, and picks are ignored meanwhile;
     * unlike buttonVisible it is not saved across recreation.
     */
    boolean animationRunning = false;

    /**
     * Builds the launch intent. The extra key must match the one read in onCreate, and
     * deepLinkData may be null.
     */
    public static Intent getIntent(Context context, DeepLinkData deepLinkData) {
        Intent intent = new Intent(context, OnboardingInterestsActivity.class);
        intent.putExtra("KEY_DEEP_LINK_DATA", deepLinkData);

        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_onboarding_interests;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The intent is read only on first creation; on recreation the field keeps its saved-state
        // value.
        if (savedInstanceState == null) {
            mDeepLinkData = getIntent().getParcelableExtra("KEY_DEEP_LINK_DATA");
        }

        // Hides the done button up front because nothing is picked yet, which also sets
        // buttonVisible to false.
        changeDoneButtonState();
        // Requests the first page, starting at offset 0.
        fetchInterests(0);

        // Flexbox rows wrap the chips left-aligned onto as many lines as needed.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getApplicationContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        viewAdapter = new PickInterestAdapter(this, this);
        recyclerView.setAdapter(viewAdapter);

        // adds bottom padding near the end of the list so the done button does not cover the last items
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Padding is only needed while the button is shown and can cover the list.
                if (buttonDone.getVisibility() != View.VISIBLE || !buttonVisible)
                    return;

                // Distance from the furthest scroll position. For example, content 2000 px high in
                // a 1000 px viewport can scroll at most 1000, so scrollY 900 gives a diff of 100.
                int diff = Math.abs(scrollY - (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()));

                // Slightly more than the button's height: a 100 px button gives 135, so with the
                // diff of 100 above, 100 <= 135 and the padding is added.
                int padding = (int) (1.35 * buttonDone.getHeight());
                // Adding padding makes the content taller, which raises diff and would remove the
                // padding again on the next event. These two guards keep the current padding while
                // the user keeps scrolling the same way.
                if (scrollY > oldScrollY && recyclerView.getPaddingBottom() == padding)
                    return;

                if (scrollY < oldScrollY && recyclerView.getPaddingBottom() == initPaddingScroller)
                    return;

                // Within one padding height of the end, room is added below the last chips;
                // otherwise the original padding is restored.
                if (diff <= padding)
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), padding);
                else {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), initPaddingScroller);
                }
            }
        });
    }

    /**
     * Hides the button whenever nothing is selected, even if it is already hidden, but shows it
     * only when it is hidden, so a show never restarts while the button is visible.
     */
    private void changeDoneButtonState() {
        if (selectedData.isEmpty())
            animateButtonHide();
        else if (!buttonVisible)
            animateButtonShow();
    }

    /**
     * buttonVisible is set before animating, so the scroll listener and changeDoneButtonState see
     * the new state at once; onAnimationEnd clears animationRunning.
     */
    private void animateButtonShow() {
        animationRunning = true;
        buttonVisible = true;

        ViewCompat.animate(buttonDone)
                .setDuration(300)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .alpha(1f)
                .scaleY(1f)
                .scaleY(1f)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        animationRunning = false;
                    }
                });

        // Makes the button usable again and moves focus to it.
        buttonDone.setEnabled(true);
        buttonDone.setClickable(true);
        buttonDone.setFocusableInTouchMode(true);
        buttonDone.setFocusable(true);
        buttonDone.requestFocus();
    }

    /**
     * The button is disabled before the fade starts, so it cannot be tapped while it shrinks.
     */
    private void animateButtonHide() {
        animationRunning = true;
        buttonDone.setEnabled(false);
        buttonDone.setFocusable(false);
        buttonDone.setClickable(false);
        buttonDone.setFocusableInTouchMode(false);
        buttonVisible = false;

        ViewCompat.animate(buttonDone)
                .setDuration(300)
                .alpha(0f)
                .scaleY(0f)
                .scaleY(0f)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        animationRunning = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending requests so that no response is handled for this finished screen.
        cancelFetchInterestCall();
        cancelSubmitInterestCall();
    }

    /**
     * Does nothing when no call is pending, and clears the reference so that a later call is also
     * a no-op.
     */
    private void cancelFetchInterestCall() {
        if (fetchUserInterestCall != null) {
            fetchUserInterestCall.cancel();
            fetchUserInterestCall = null;
        }
    }

    private void cancelSubmitInterestCall() {
        if (submitUserInterestsCall != null) {
            submitUserInterestsCall.cancel();
            submitUserInterestsCall = null;
        }
    }

    @OnClick(R.id.button_onboarding_skip_interests)
    void onSkipClick() {
        // Skipping leaves the interest-taken flag unset.
        moveToDashboard(true);
    }

    @OnClick(R.id.onboarding_interest_done_button)
    void onDoneClick() {
        // Without a stored account id, nothing is sent and the button stays as it is.
        String accountId = SharedPref.getAccountId(getApplicationContext());

        if (accountId == null)
            return;

        String token = TokenSecurityUtility.getAccessToken(getApplicationContext());

        final String url = getString(R.string.USER_INTEREST_SUBMIT);

        startLoading();

        // Sends selectedData as it stands at this moment.
        UserInterestPostBody body = new UserInterestPostBody(token, accountId, selectedData);

        submitUserInterestsCall = Belravan.getServer().submitUserInterests(url, body);
        ServerInterface.doServerCall(this, submitUserInterestsCall, new SimpleServerCallListener<ResponseBody>(OnboardingInterestsActivity.this) {
            @Override
            public void onTokenRefreshed() {
                // Retries the whole submit, which reads the access token again.
                onDoneClick();
            }

            @Override
            public void onError(String errorMessage, String errorComplete) {
                Log.d(TAG, "onError: " + errorComplete);
                showErrorMessage(errorMessage);
                stopLoading();
                // Re-enables the button so the user can try again after the error.
                buttonDone.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseBody body1) {
                // Passing false records in SharedPref that interests were taken.
                moveToDashboard(false);
            }
        });
    }

    /**
     * Clears the button's text so the progress bar shows in its place, and blocks clicks until
     * stopLoading.
     */
    private void startLoading() {
        buttonDone.setClickable(false);
        buttonDone.setText("");
        loader.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        buttonDone.setClickable(true);
        buttonDone.setText(R.string.done);
        loader.setVisibility(View.GONE);
    }

    private void showErrorMessage(String message) {
        textViewError.setVisibility(View.VISIBLE);
        textViewError.setText(message);

        // The status bar turns red while the error shows; hideError puts back the normal colour.
        Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.md_red_600));
    }

    private void hideError() {
        textViewError.setVisibility(View.GONE);
        textViewError.setText(null);
        Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDarkNew));
    }

    private void moveToDashboard(boolean skipped) {
        // Only a real submit marks interests as taken.
        if (!skipped)
            SharedPref.setIsInterestTaken(this, true);

        Intent intent = new Intent(this, GroupActivityMain.class);
        // Passes the deep link on to the next screen, or null if there was none.
        intent.putExtra("KEY_DEEP_LINK_DATA", mDeepLinkData);
        // Clearing the task means Back cannot return to the onboarding screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Loads one page of up to 50 interests, starting at offset start, and appends it to data. The
     * only caller is onCreate, which passes 0.
     */
    private void fetchInterests(final int start) {
        startLoading();
        // An earlier request is dropped first, so two responses cannot both append.
        cancelFetchInterestCall();

        String accountId = SharedPref.getAccountId(getApplicationContext());

        if (accountId == null) {
            stopLoading();
            return;
        }

        String token = TokenSecurityUtility.getAccessToken(getApplicationContext());
        final String url = getString(R.string.USER_INTEREST_FETCH);

        fetchUserInterestCall = Belravan.getServer().fetchUserInterests(url, token,
                accountId, start, 50, Helper.getTimeZoneOffset(), Locale.getDefault().getLanguage());

        ServerInterface.doServerCall(this, fetchUserInterestCall, new SimpleServerCallListener<UserInterestBase>(OnboardingInterestsActivity.this) {
            @Override
            public void onTokenRefreshed() {
                // Retries the same page after the token is refreshed.
                fetchInterests(start);
            }

            @Override
            public void onError(String errorMessage, String errorComplete) {
                Log.d(TAG, "onError: " + errorComplete);
                showErrorMessage(errorMessage);
                stopLoading();
            }

            @Override
            public void onSuccess(UserInterestBase base) {

                stopLoading();

                List<UserInterests> interests = base.getData().getInterests();
                List<String> selectedInterests = base.getData().getUserInterests();

                // The first page replaces the list and later pages append, so the list grows page
                // by page. The server's stored selections not already held are added to
                // selectedData as well.
                if (start == 0)
                    data.clear();
                data.addAll(interests);
                for (String id : selectedInterests)
                    if (!selectedData.contains(id))
                        selectedData.add(id);

                // The adapter gets both lists so it can draw which chips are checked.
                viewAdapter.updateData(data, selectedData);
                changeDoneButtonState();
            }
        });
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        String errorMessage = getString(R.string.no_internet_found_longer);
        // Clears only the no-internet message; a server error shown in the meantime stays.
        if (textViewError.getVisibility() == View.VISIBLE && textViewError.getText().equals(errorMessage))
            hideError();

        // Re-checks whether the done button should be shown now that the connection is back.
        changeDoneButtonState();
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        // An error that is already showing is not overwritten.
        if (textViewError.getVisibility() != View.VISIBLE)
            showErrorMessage(getString(R.string.no_internet_found_longer));
    }

    @Override
    public void onInterestPick(View view, int position) {

        // Records the list's original bottom padding on the first pick. The scroll listener only
        // pads once the button has been shown, which needs a pick, so this runs before any padding
        // change.
        if (initPaddingScroller == 0)
            initPaddingScroller = recyclerView.getPaddingBottom();

        // Taps during the button animation are ignored entirely, so the chip, selectedData and the
        // button stay in step.
        if (animationRunning)
            return;

        CheckedTextView checkedTextView = (CheckedTextView) view;
        // The chip is toggled first, and its new checked state decides whether the id is added or
        // removed.
        checkedTextView.toggle();

        UserInterests interest = data.get(position);

        // remove drops one matching id. For example, picking id "a" and then unpicking it leaves
        // the list empty, which hides the button.
        if (checkedTextView.isChecked())
            selectedData.add(interest.getId());
        else
            selectedData.remove(interest.getId());

        changeDoneButtonState();
    }
}
