/*
 * Shows a bottom sheet with a QR code for a share link and a heading that names the shared group.
 * newInstance puts the ShareModel in the arguments, onCreate reads it back, and onViewCreated
 * formats the heading and draws the code into the image view.
 */
package com.belravan.unnayan.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.share.ShareModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

public class QrCodeDialog extends BottomSheetDialogFragment {

    private static final String ARG_SHARE_MODEL = "share_model";
    @BindView(R.id.imageView_qrCode) ImageView qrCode;
    @BindView(R.id.textView_heading_qrCode) TextView title;

    /**
     * Read from the arguments in onCreate, and stays null if none were given.
     */
    private ShareModel shareModel;

    public static QrCodeDialog newInstance(ShareModel shareModel) {
        QrCodeDialog fragment = new QrCodeDialog();

        Bundle args = new Bundle();
        // The model is passed as a Parcelable, and onCreate reads it back under the same key.
        args.putParcelable(ARG_SHARE_MODEL, shareModel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            shareModel = getArguments().getParcelable(ARG_SHARE_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_qr_code,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        // Without a model, the sheet shows the layout as inflated, with no code and no heading
        // text.
        if(shareModel == null) return;
        // The heading format string takes the group name as its argument and is formatted with the
        // device's default locale.
        title.setText(String.format(Locale.getDefault(),getString(R.string.qr_code_title_join),shareModel.getGroup().getName()));
        // transparent background
        Bitmap myBitmap = QRCode.from(shareModel.getShare_url())
                .withColor(
                        ContextCompat.getColor(
                                getContext(), R.color.colorPrimary
                        ),
                        Color.TRANSPARENT
                ).withSize(500,500)
                .bitmap();
        // The bitmap is 500 by 500 pixels. Its foreground uses the primary color and its
        // background is fully transparent.
        qrCode.setImageBitmap(myBitmap);
    }
}
