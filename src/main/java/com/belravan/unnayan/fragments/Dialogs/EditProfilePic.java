package com.belravan.unnayan.fragments.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;

/**
 * Bottom menu for the profile photo: choose, remove or cancel. The listener must be set by the
 * caller; a dialog without one closes itself.
 */
public class EditProfilePic extends DialogFragment {

    @BindView(R.id.idUpdatePhoto)TextView choosePhoto;
    @BindView(R.id.idRemoveUpdate)TextView removePhoto;
    @BindView(R.id.idCancel)TextView cancel;
    View view;

    Typeface fontBold;

    EditPhotoListener editPhotoListener = null;

    boolean isPicEmpty;
    public EditProfilePic() {

    }

    /**
     * The flag and the listener are not kept when the system re-creates the dialog through the
     * empty constructor, so such a dialog closes itself in onCreateDialog.
     */
    @SuppressLint("ValidFragment")
    public EditProfilePic(boolean isPicEmpty) {
        this.isPicEmpty = isPicEmpty;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Re-created, for example on rotation, it can no longer reach its caller; the caller opens
        // a new one when the photo is tapped again.
        if (editPhotoListener == null) {
            dismiss();
        }
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_profile_pic, null);
        ButterKnife.bind(this, view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Back press and outside taps do not close the dialog; only cancel or the listener can.
        setCancelable(false);

        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        cancel.setTypeface(fontBold);

       // With no photo there is nothing to remove, so that option is hidden and the choose label
       // changes.
       if(isPicEmpty) {
           removePhoto.setVisibility(View.GONE);
           choosePhoto.setText("Choose Photo");
       }

        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editPhotoListener != null) {
                    // The dialog is handed over so the listener can dismiss it after handling the
                    // choice.
                    editPhotoListener.choosePhoto(getDialog());
                }
            }
        });

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editPhotoListener != null) {
                    editPhotoListener.removePhoto(getDialog());
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }

    public interface EditPhotoListener {
        void choosePhoto(Dialog dialog);
        void removePhoto(Dialog dialog);
    }

    public void setOnPhotoEditListener(EditPhotoListener editPhotoListener) {
        this.editPhotoListener = editPhotoListener; 
    }
}
