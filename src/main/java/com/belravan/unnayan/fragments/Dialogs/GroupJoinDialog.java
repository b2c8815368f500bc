/*
 * Passes the profile id and the explore item through the fragment arguments, the item as Gson
 * JSON, and rebuilds both in onCreateDialog to fill the views. A Join click locks the button,
 * shows progress and calls ServerInterface.joinGroup. A failure unlocks the button and shows an
 * error. Every other outcome goes through openAndDismiss, which starts the given screen and closes
 * the dialog.
 */
package com.belravan.unnayan.fragments.Dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Shows an explore group (picture, name, size) with a Join button that joins it by its code for
 * the given profile, then opens whatever the join leads to: the group, its showcase or its
 * purchase.
 */
public class GroupJoinDialog extends DialogFragment {

    private static final String PROFILE_ID = "profile_id";
    private static final String ITEM = "explore_item";

    public static GroupJoinDialog getInstance(String profileId, ExploreDataItem item) {
        GroupJoinDialog dialog = new GroupJoinDialog();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        // Stored as JSON text so it can sit in the arguments Bundle and survive recreation with
        // the profile id.
        args.putString(ITEM, new Gson().toJson(item));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_group_join);
        final String profileId = getArguments().getString(PROFILE_ID);
        // Parsed anew from the JSON, so item is a copy, not the object that was given to
        // getInstance.
        final ExploreDataItem item = new Gson().fromJson(getArguments().getString(ITEM), ExploreDataItem.class);

        ((TextView) dialog.findViewById(R.id.group_join_dialog_name)).setText(item.getName());
        // Without a size or a picture, those views keep whatever the layout gives them.
        if (item.getSize() != null) {
            ((TextView) dialog.findViewById(R.id.group_join_dialog_size)).setText(getString(R.string.group_join_dialog_size, item.getSize()));
        }
        if (item.getGpic() != null) {
            GlideApp.with(this).load(item.getGpic()).circleCrop()
                    .into((ImageView) dialog.findViewById(R.id.group_join_dialog_image));
        }
        final TextView errorText = (TextView) dialog.findViewById(R.id.group_join_dialog_error);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.group_join_dialog_progress);
        final Button joinButton = (Button) dialog.findViewById(R.id.group_join_dialog_button);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the request runs, so a second tap cannot start
                // another join; only the failure path enables it again.
                joinButton.setEnabled(false);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                ServerInterface.joinGroup(requireActivity(), profileId, item.getCode(), new JoinGroupCallback() {
                    @Override
                    public void onGroupJoined(Group group, String joinerProfileId, JSONObject jsonObject) {
                        // The group screen is built with the dialog's own profileId rather than
                        // the joiner id that the callback reports.
                        openAndDismiss(GroupChatActivityNew.getIntent(getActivity(), profileId, group, true, false));
                    }

                    @Override
                    public void onGroupJoinFailed(String title, String userMessage, String debugMessage) {
                        // The reply can arrive after the dialog has closed, and in that case
                        // nothing is updated.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        joinButton.setEnabled(true);
                        errorText.setVisibility(View.VISIBLE);
                        // The debug message is the text the user sees here.
                        errorText.setText(debugMessage);
                    }

                    @Override
                    public void onAlreadySubscribed(Intent intent, Group group, JSONObject jsonObject) {
                        openAndDismiss(intent);
                    }

                    @Override
                    public void onPaidGroupBuyNeeded(Intent intent) {
                        openAndDismiss(intent);
                    }

                    @Override
                    public void onShowCaseViewNeedsToOpen(Intent intent) {
                        openAndDismiss(intent);
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Shared end point for every outcome except failure.
     */
    private void openAndDismiss(Intent intent) {
        // Guards against late replies, because startActivity on a fragment that is no longer
        // attached throws.
        if (!isAdded()) {
            return;
        }
        // A null intent still closes the dialog.
        if (intent != null) {
            startActivity(intent);
        }
        // Allowing state loss lets the dialog close even when the reply comes after the activity
        // has saved its state.
        dismissAllowingStateLoss();
    }
}
