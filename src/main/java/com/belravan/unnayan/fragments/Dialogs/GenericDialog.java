/*
 * Builds a DialogFragment whose texts travel in its arguments Bundle and whose clicks go to
 * whichever listener the caller set. The factory methods fill the Bundle, and onCreateDialog reads
 * it back to fill the layout. Each right-button click is routed to the dual listener first, then
 * to the single one.
 */
package com.belravan.unnayan.fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belravan.unnayan.R;

/**
 * A title, a text and one or two buttons. Buttons do nothing by themselves: the listener set with
 * setButtonClickListener decides, and dismisses the dialog when it wants to. The listener is a
 * plain field, so a dialog rebuilt after recreation has none.
 */
public class GenericDialog extends DialogFragment {

    /**
     * Bundle keys written by newDoubleButtonDialog and read in onCreateDialog.
     */
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";

    private OnButtonClickListener singleListener;
    private OnDualButtonClickListener dualListener;

    public interface OnButtonClickListener {
        void genericButtonClick(Dialog dialog);
    }

    public interface OnDualButtonClickListener {
        void genericRightButtonClick(Dialog dialog);

        void genericLeftButtonClick(Dialog dialog);
    }

    public static GenericDialog newSingleButtonDialog(String title, String body, String buttonText) {
        // The button text goes to the right-hand button, and the null left text hides the left
        // one.
        return newDoubleButtonDialog(title, body, null, buttonText);
    }

    /** leftText may be null, which leaves only the right-hand button. */
    public static GenericDialog newDoubleButtonDialog(String title, String body, String leftText, String rightText) {
        GenericDialog dialog = new GenericDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(BODY, body);
        args.putString(LEFT, leftText);
        args.putString(RIGHT, rightText);
        // Texts kept in the arguments are restored when the fragment is recreated.
        dialog.setArguments(args);
        return dialog;
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        singleListener = listener;
    }

    public void setButtonClickListener(OnDualButtonClickListener listener) {
        dualListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireActivity());
        // No title bar, because the layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_generic);
        // Assumes the dialog came from a factory method; with a bare constructor the arguments are
        // null and the next lines throw.
        Bundle args = getArguments();
        ((TextView) dialog.findViewById(R.id.generic_dialog_title)).setText(args.getString(TITLE));
        ((TextView) dialog.findViewById(R.id.generic_dialog_body)).setText(args.getString(BODY));

        Button right = (Button) dialog.findViewById(R.id.generic_dialog_right_button);
        right.setText(args.getString(RIGHT));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both listeners are set, the dual one wins and the single one is never
                // called.
                if (dualListener != null) {
                    dualListener.genericRightButtonClick(dialog);
                } else if (singleListener != null) {
                    singleListener.genericButtonClick(dialog);
                }
            }
        });

        Button left = (Button) dialog.findViewById(R.id.generic_dialog_left_button);
        // Only null hides the left button; an empty string still shows an empty button.
        if (args.getString(LEFT) == null) {
            left.setVisibility(View.GONE);
        } else {
            left.setText(args.getString(LEFT));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button reaches only the dual listener, so with just a single
                    // listener set it does nothing.
                    if (dualListener != null) {
                        dualListener.genericLeftButtonClick(dialog);
                    }
                }
            });
        }
        return dialog;
    }
}
