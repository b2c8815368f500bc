/*
 * Connects GraduationPhotoFragment's bound fields to its layout and routes clicks on the upload
 * button to onPhotoUploadClick and clicks on Next to onIdNextSubmitClick; unbind undoes both. The
 * download button is bound without a click handler here, since the fragment sets its own listener
 * in onViewCreated. Each lookup throws if the id is missing or the view has the wrong type, using
 * the quoted field description in the message.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.ProgressStateView;

public class GraduationPhotoFragment_ViewBinding implements Unbinder {
    private GraduationPhotoFragment target;

    /**
     * The upload button, kept so unbind can detach its listener.
     */
    private View view7f0a0092;
    /**
     * The Next button, kept for the same reason.
     */
    private View view7f0a0091;

    @UiThread
    public GraduationPhotoFragment_ViewBinding(final GraduationPhotoFragment target, View source) {
        this.target = target;

        View view;
        // The inner assignment reuses one local view for both clickable buttons; each is saved to
        // its own field before the next lookup overwrites it.
        target.mIdentityUploadButton = Utils.castView(view = Utils.findRequiredView(source, R.id.button_graduation_photo_upload, "field 'mIdentityUploadButton' and method 'onPhotoUploadClick'"), R.id.button_graduation_photo_upload, "field 'mIdentityUploadButton'", ImageButton.class);
        view7f0a0092 = view;
        // Debouncing ignores a quick second tap, so one tap opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoUploadClick();
            }
        });
        target.mFileNameView = Utils.findRequiredViewAsType(source, R.id.text_graduation_photo_file, "field 'mFileNameView'", TextView.class);
        target.mUploadProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar_graduation_photo, "field 'mUploadProgress'", ProgressStateView.class);
        target.mNextPhotoButton = Utils.castView(view = Utils.findRequiredView(source, R.id.button_graduation_photo, "field 'mNextPhotoButton' and method 'onIdNextSubmitClick'"), R.id.button_graduation_photo, "field 'mNextPhotoButton'", Button.class);
        view7f0a0091 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIdNextSubmitClick();
            }
        });
        target.mDownloadButton = Utils.findRequiredViewAsType(source, R.id.button_old_photo, "field 'mDownloadButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GraduationPhotoFragment target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIdentityUploadButton = null;
        target.mFileNameView = null;
        target.mUploadProgress = null;
        target.mNextPhotoButton = null;
        target.mDownloadButton = null;

        // Detaching both listeners drops their references to the fragment.
        view7f0a0092.setOnClickListener(null);
        view7f0a0092 = null;
        view7f0a0091.setOnClickListener(null);
        view7f0a0091 = null;
    }
}
