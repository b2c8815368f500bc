package com.belravan.unnayan.fragments.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belravan.unnayan.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet listing the options for a feed, answer or reply. The options shown are the ids
 * passed to openSheet; a tap reports the option id (111 edit, 222 delete) to the listener and
 * closes the sheet.
 */
public class FeedOptionsBottomSheet extends BottomSheetDialogFragment {

    public static final int OPTION_EDIT = 111;
    public static final int OPTION_DELETE = 222;
    public static final int[] OPTIONS_ALL = {OPTION_EDIT, OPTION_DELETE};
    public static final int[] OPTIONS_DELETE = {OPTION_DELETE};

    private static final String KEY_OPTIONS = "key_options";

    /**
     * Held only in memory: after recreation the sheet has no listener and a tap just closes it.
     */
    private FeedOptionsClickListener listener;

    public interface FeedOptionsClickListener {
        void onFeedOptionClick(int option);
    }

    public static void openSheet(FragmentManager manager, int[] options, FeedOptionsClickListener listener) {
        FeedOptionsBottomSheet sheet = new FeedOptionsBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putIntArray(KEY_OPTIONS, options);
        sheet.setArguments(bundle);
        sheet.listener = listener;
        sheet.show(manager, sheet.getTag());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_feed_options, container, false);
        int[] options = getArguments() != null ? getArguments().getIntArray(KEY_OPTIONS) : OPTIONS_ALL;
        bindOption(view.findViewById(R.id.feed_option_edit), OPTION_EDIT, options);
        bindOption(view.findViewById(R.id.feed_option_delete), OPTION_DELETE, options);
        return view;
    }

    private void bindOption(View optionView, final int option, int[] options) {
        boolean shown = false;
        if (options != null) {
            for (int o : options) {
                if (o == option) shown = true;
            }
        }
        optionView.setVisibility(shown ? View.VISIBLE : View.GONE);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onFeedOptionClick(option);
                }
            }
        });
    }
}
