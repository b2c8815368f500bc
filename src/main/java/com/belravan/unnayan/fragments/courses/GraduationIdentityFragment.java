/*
 * Lets the student supply an identity image for graduation. Tapping upload opens an image picker,
 * and the picked path goes to the hosting GraduationInterface. Upload progress then comes back as
 * UploadEvent posts on the EventBus while the fragment is started. The next button hands maskUrl
 * to the listener, and that URL comes either from GraduationActivity's saved status or from a
 * successful upload event. The host must be a GraduationActivity for the cast in onViewCreated.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.model.course.CourseGraduationStatus;
import com.belravan.unnayan.service.CourseUploadService;
import com.belravan.unnayan.utility.ImagePicker;
import com.belravan.unnayan.views.ProgressStateView;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

public class GraduationIdentityFragment extends BaseFragment implements ImagePicker.ImagePickerListener {

    /**
     * newInstance stores the status in the arguments under this key, but this class never reads it
     * back and takes the status from GraduationActivity instead.
     */
    private static final String KEY_STATUS = "key_status";
    Typeface fontBold;
    @BindView(R.id.textView14)
    TextView label;
    @BindView(R.id.button_graduation_identity)
    Button mNextButton;

    @BindView(R.id.button_graduation_identity_upload)
    AppCompatTextView mIdentityUploadButton;

    @BindView(R.id.text_graduation_identity_file)
    AppCompatTextView mFileNameView;

    @BindView(R.id.progress_bar_graduation_identity)
    ProgressStateView mUploadProgress;

    @BindView(R.id.idBeforeUploadLayout)
    LinearLayout beforeUploadLayout;

    @BindView(R.id.idAfterUploadLayout)
    LinearLayout afterUploadLayout;

    @BindView(R.id.idUploadProgress)
    TextView uploadProgress;

    /**
     * Single slot filled by onImagePickerSuccess; the whole array goes to the listener, and each
     * path's hashCode identifies the notification to hide.
     */
    private String[] selectedFiles = new String[1];
    /**
     * Identity URL set from the saved status or from a successful UploadEvent; onIdNextSubmitClick
     * passes it on only when it is non-null.
     */
    private String maskUrl;
    /**
     * Set in onAttach only when the host implements GraduationInterface; otherwise null, and
     * onIdNextSubmitClick and onImagePickerSuccess skip the callback.
     */
    private GraduationInterface listener;

    public static GraduationIdentityFragment newInstance(CourseGraduationStatus courseGraduationStatus) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, courseGraduationStatus);
        GraduationIdentityFragment fragment = new GraduationIdentityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graduation_item_identiy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        label.setTypeface(fontBold);
        // disable the button
        mNextButton.setEnabled(false);
        // reuse the identity document if it was already uploaded
        CourseGraduationStatus courseGraduationStatus = ((GraduationActivity) getActivity()).getCourseGraduationStatus();
        // A null at any level returns early, leaving the button disabled and maskUrl null, so the
        // user must pick and upload a file.
        if (courseGraduationStatus == null || courseGraduationStatus.getData() == null || courseGraduationStatus.getData().getDetails() == null)
            return;
        String identity = courseGraduationStatus.getData().getDetails().getIdnt();
        if (identity == null)
            return;
        // enable button and set value
        maskUrl = identity;
        mNextButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so upload events posted while the fragment
        // is stopped do not reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GraduationInterface)
            listener = (GraduationInterface) context;
    }

    @OnClick(R.id.button_graduation_identity_upload)
    void onIdentitySubmitClick() {
        // When getImagePickerIntent returns null, no activity is started and the tap does nothing.
        Intent cameraIntent = ImagePicker.getImagePickerIntent(getActivity(), "identity.jpg");
        if (cameraIntent != null) {
            // The result returns through onActivityResult, which hands the request code on to
            // ImagePicker.
            startActivityForResult(cameraIntent, ImagePicker.REQUEST_CODE_PICK);
        }
    }

    @Override
    public void openCropImageActivity(Crop crop) {
        // crop.start with this fragment sends the crop result back to this fragment's
        // onActivityResult, which again routes it through ImagePicker.
        crop.asSquare().start(getActivity(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The after-upload layout is shown and next disabled before ImagePicker reports back;
        // onImagePickerError restores the pre-upload layout.
        beforeUploadLayout.setVisibility(View.GONE);
        afterUploadLayout.setVisibility(View.VISIBLE);
        mNextButton.setEnabled(false);
        // True means ImagePicker consumed the result; otherwise the superclass handles it.
        boolean in = ImagePicker.onActivityResult(getActivity(), requestCode, resultCode, data, this);
        if (!in) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.button_graduation_identity)
    void onIdNextSubmitClick() {

        if (selectedFiles == null) {
            Toast.makeText(getActivity(), R.string.select_some_file, Toast.LENGTH_LONG).show();
        }

        // Hides each picked file's upload notification, keyed by its path's hashCode, before
        // moving on.
        for (String path : selectedFiles) {
            if (path != null)
                CourseUploadService.hideNotification(getActivity(), path.hashCode());
        }

        // Advancing needs both a host and a known URL; if either is missing, the click does
        // nothing more.
        if (listener != null && maskUrl != null)
            listener.onIdentityUploaded(this, maskUrl);
    }

    @OnClick(R.id.idStopService)
    void stopUpload() {
        listener.onIdentityUploadStopClick();
    }

    public void onEventMainThread(UploadEvent uploadEvent) {
        // Events of any type other than identity uploads are ignored.
        if (uploadEvent.getType() != UploadEvent.TYPE_IDENTITY)
            return;

        // While in progress, the bar and text are updated (for example, progress 40 shows
        // "Uploading… 40%"); on success the event data becomes maskUrl and next is enabled; any
        // other outcome is logged and toasted.
        if (uploadEvent.isInProgress()) {
            int progress = uploadEvent.getProgress();
            mUploadProgress.setCurrent(progress);
            uploadProgress.setText("Uploading\u2026 "+progress+"%");
        } else if (uploadEvent.isSuccess()) {
            maskUrl = uploadEvent.getData();
            uploadProgress.setText("File uploaded successfully");
            mNextButton.setEnabled(true);
        } else {
            Log.d(TAG, "onEvent: " + uploadEvent.getData());
            Toast.makeText(getActivity(), "Failed to upload file", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onImagePickerError(String e) {
        // Returns to the pre-upload layout with next disabled.
        mNextButton.setEnabled(false);
        beforeUploadLayout.setVisibility(View.VISIBLE);
        afterUploadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onImagePickerSuccess(String path) {
        mNextButton.setEnabled(false);
        selectedFiles[0] = path;

        // The display name is the last path segment, so "/a/b.jpg" gives "b.jpg"; a path made only
        // of slashes splits to an empty array, and then the whole path is shown.
        String[] base = path.split("/");
        int length = base.length;
        String fName = path;
        if (length != 0)
            fName = base[base.length - 1];

        mFileNameView.setText(fName);

        // Passes the single-path array to the host; progress and the resulting URL come back only
        // through onEventMainThread.
        if (listener != null)
            listener.onIdentityUploadClick(this, selectedFiles);
    }

}
