/*
 * Shows a bottom sheet that lists chat attachment choices in a RecyclerView backed by
 * ChatAttachmentAdapter. Callers open it through openSheet, which sets the listener before showing
 * the sheet. That order lets setupDialog hand the listener to the adapter when it inflates the
 * layout and binds the views. After building the list, setupDialog tells the adapter whether the
 * camera and storage permissions are granted. Cancelling the sheet notifies the listener, and
 * starting it logs a screen view.
 */
package com.belravan.unnayan.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.chat.ChatAttachmentAdapter;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.fastaccess.permission.base.PermissionHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import icepick.Icepick;

public class ChatAttachmentSheet extends BottomSheetDialogFragment {
    private static String TAG = ChatAttachmentSheet.class.getCanonicalName();
    /**
     * Checked in setupDialog: storage results go to adapter entry 1 and camera results to entry 0.
     */
    public final String[] STORAGE_PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final String[]CAMERA_PERMISSION=new String[]{Manifest.permission.CAMERA};
    private ChatAttachmentAdapter.ChatAttachmentListener chatAttachmentListener;
    private ChatAttachmentAdapter adapter;


    @BindView(R.id.recycler_view_attachments)
    RecyclerView recyclerView;

    /**
     * The listener is set before show so that it already exists when setupDialog builds the
     * adapter; a sheet created any other way starts with a null listener.
     */
    public static void openSheet(FragmentManager fragmentManager, ChatAttachmentAdapter.ChatAttachmentListener listener, String tag) {
        ChatAttachmentSheet sheet = new ChatAttachmentSheet();
        sheet.setChatAttachmentListener(listener);
        sheet.show(fragmentManager,tag);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is set only by openSheet and is not saved, so it is null if the system
        // recreates the sheet; the call is then skipped.
        if (chatAttachmentListener != null) {
            chatAttachmentListener.onChatAttachmentDismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(getActivity());
        Icepick.restoreInstanceState(this, savedInstanceState);

    }

    /**
     * Runs when the dialog is built, so the views are bound and the adapter exists before the
     * permission flags are pushed into it.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_attachment_sheet, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        initRecyclerView();
        // Every pass overwrites entry 1, so the last permission in the array decides its flag;
        // with one entry that is simply whether storage write access is granted.
        for ( String perms : STORAGE_PERMISSION) {
            if (!PermissionHelper.isPermissionGranted(getActivity(), perms)) {
                adapter.updatePermissionDetail(1, false);
            }else
            adapter.updatePermissionDetail(1, true);
        }
        for ( String perms : CAMERA_PERMISSION) {
            if (!PermissionHelper.isPermissionGranted(getActivity(), perms)) {
                adapter.updatePermissionDetail(0, false);
            }else
                adapter.updatePermissionDetail(0, true);
        }

    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rows changed by updatePermissionDetail are redrawn in place
        // without a change animation.
        recyclerView.setItemAnimator(null);
        // The adapter keeps the listener reference held at this moment, so calling
        // setChatAttachmentListener after setupDialog does not reach the adapter.
        adapter = new ChatAttachmentAdapter(getActivity(), chatAttachmentListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    public void setChatAttachmentListener(ChatAttachmentAdapter.ChatAttachmentListener chatAttachmentListener) {
        this.chatAttachmentListener = chatAttachmentListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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

    /**
     * The screen view is reported under the class name, and only while the sheet is attached to an
     * activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            Belravan.getInstance().trackScreenView(getClass().getName(), getActivity());
        }
    }


}
