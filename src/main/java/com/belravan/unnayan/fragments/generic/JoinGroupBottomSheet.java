/*
 * Shows a bottom sheet that asks the user to join one group for a given profile, and reports the
 * server's answer to the caller. openSheet passes the profile id and group as fragment arguments
 * and keeps the caller's callback in a field. onCreate and setupDialog turn those into a filled-in
 * sheet, and the join button leads to joinGroupOnServer, which calls ServerInterface.joinGroup and
 * forwards every outcome to the callback. The isJoinButtonClicked flag is shared between those
 * outcomes and onDismiss: four of the five outcomes set it before closing, so onDismiss skips its
 * jump to GroupActivityMain.
 */
package com.belravan.unnayan.fragments.generic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import icepick.Icepick;
import icepick.State;

import org.json.JSONObject;

public class JoinGroupBottomSheet extends BottomSheetDialogFragment {
    /**
     * Argument keys written by openSheet and read back in onCreate.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP = "GROUP__";
    private static String TAG = JoinGroupBottomSheet.class.getCanonicalName();
    @BindView(R.id.text_view_group_code)
    TextView groupCodeText;
    @BindView(R.id.text_view_group_name)
    TextView groupNameText;
    @BindView(R.id.textView_label_join_group)
    TextView textLabel;
    @BindView(R.id.text_view_group_join_error)
    TextView textError;
    @BindView(R.id.group_image_bottom_sheet)
    ImageView imageViewGroup;
    @BindView(R.id.button_join_group_sheet)
    Button buttonJoinGroup;
    @BindView(R.id.button_join_progress_bar)
    ProgressBar progressBar;
    @State
    GroupGenericData group;
    @State
    String profileId;
    private JoinGroupCallback callback;
    private boolean isJoinButtonClicked = false;

    public static void openSheet(FragmentManager fragmentManager, String profileId, GroupGenericData group,
                                 @NonNull JoinGroupCallback callback) {
        JoinGroupBottomSheet joinGroupBottomSheet = new JoinGroupBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putParcelable(GROUP, group);
        joinGroupBottomSheet.setArguments(bundle);
        // The callback lives only in this field, not in the arguments or saved state, so a sheet
        // the system recreates has a null callback. The null checks before each forward cover that
        // case.
        joinGroupBottomSheet.setCallback(callback);
        joinGroupBottomSheet.show(fragmentManager, joinGroupBottomSheet.getTag());

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(getActivity());
        // Saved state is restored first and the arguments are then read over it. Whenever
        // arguments exist, their profileId and group are the values that stay.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getString(PROFILE_ID);
            group = getArguments().getParcelable(GROUP);
        }

    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The view is inflated without a parent. setContentView then places it in the bottom sheet
        // container, whose CoordinatorLayout params carry the behavior read below.
        View contentView = View.inflate(getContext(), R.layout.fragment_join_group_sheet, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // Removing the click listener on the area outside the sheet stops a tap there from closing
        // it.
        dialog.getWindow().getDecorView().findViewById(R.id.touch_outside).setOnClickListener(null);
        // Turning hiding off keeps a swipe down from hiding the sheet. The callback still
        // dismisses the dialog if the sheet ever reaches STATE_HIDDEN.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setHideable(false);
        }
        // With no group from the arguments or saved state, the sheet closes before any view is
        // filled. The onDismiss redirect rule then applies, since the join flag is still false.
        if (group == null) {
            this.dismiss();
            return;
        }
        groupCodeText.setText(group.getCode());
        // The picture is loaded only when one is set, cropped to a circle, with the group icon
        // shown until it arrives.
        if (group.getPicture() != null) {
            GlideApp.with(getActivity())
                    .load(group.getPicture())
                    .circleCrop()
                    .placeholder(R.drawable.ic_cr_group_new)
                    .into(imageViewGroup);
        }
        if (group.getName() != null) {
            groupNameText.setText(group.getName());
        }
        // While a request runs, the button is GONE, so it cannot be tapped again until a failure
        // brings it back.
        buttonJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroupOnServer();
            }
        });

    }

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

    private void joinGroupOnServer() {
        // A tap that arrives after the fragment has left its activity starts no request.
        if (!isAdded()) {
            return;
        }
        showProgressBarAndHideButton();
        // The group is non-null here, because setupDialog returns before wiring the button when it
        // is null. The result comes back through the anonymous JoinGroupCallback below.
        ServerInterface.joinGroup(getActivity(), profileId, group.getCode(), new JoinGroupCallback() {
            @Override
            public void onGroupJoined(Group group, String profileId, JSONObject groupStatsResponse) {
                // The flag must be set before dismiss, because onDismiss reads it to decide
                // whether to redirect.
                isJoinButtonClicked = true;
                dismiss();
                if (callback != null) {
                    callback.onGroupJoined(group, profileId, groupStatsResponse);
                }
            }

            @Override
            public void onGroupJoinFailed(String title, String umsg, String dmsg) {
                // On failure the sheet stays open with the button back and the user message umsg
                // shown. The detail message dmsg only goes to the log.
                showButtonAndHideProgressBar();
                textError.setVisibility(View.VISIBLE);
                textError.setText(umsg);
                Log.d(TAG, "onGroupJoinFailed: " + dmsg);
                if (callback != null) {
                    callback.onGroupJoinFailed(title, umsg, dmsg);
                }

            }

            @Override
            public void onAlreadySubscribed(Intent pendingIntent, Group group, JSONObject groupStatsResponse) {
                isJoinButtonClicked = true;
                dismiss();
                if (callback != null) {
                    callback.onAlreadySubscribed(pendingIntent, group, groupStatsResponse);
                }
            }

            // Like success, this outcome and the two around it close the sheet without the
            // redirect and pass their arguments to the caller unchanged.
            @Override
            public void onShowCaseViewNeedsToOpen(Intent loginIntent) {
                isJoinButtonClicked = true;
                dismiss();
                if (callback != null) {
                    callback.onShowCaseViewNeedsToOpen(loginIntent);
                }
            }

            @Override
            public void onPaidGroupBuyNeeded(Intent pendingIntent) {
                isJoinButtonClicked = true;
                dismiss();
                if (callback != null) {
                    callback.onPaidGroupBuyNeeded(pendingIntent);
                }
            }
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the fragment is detached, getActivity() can return null, so the redirect below is
        // skipped.
        if (!isAdded()) {
            return;
        }
        // Every close that did not come from a success-like server result, other than teardown for
        // a configuration change, lands here and replaces the current screen with GroupActivityMain.
        if (!isJoinButtonClicked && !getActivity().isChangingConfigurations()) {
            Intent intent = new Intent(getActivity(), GroupActivityMain.class);
            // With CLEAR_TOP, an existing GroupActivityMain in the task has the activities above
            // it removed. The current activity is then finished in any case.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void showProgressBarAndHideButton() {
        progressBar.setVisibility(View.VISIBLE);
        // The old error is cleared and hidden with INVISIBLE, which keeps its space in the layout.
        textError.setText("");
        textError.setVisibility(View.INVISIBLE);
        buttonJoinGroup.setVisibility(View.GONE);
    }

    private void showButtonAndHideProgressBar() {
        // Error visibility is left alone here; the failure handler makes the message visible right
        // after calling this.
        progressBar.setVisibility(View.GONE);
        buttonJoinGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the listener that openSheet set. Passing null stops all forwarding, since every
     * forward checks for null first.
     */
    public void setCallback(JoinGroupCallback callback) {
        this.callback = callback;
    }
}
