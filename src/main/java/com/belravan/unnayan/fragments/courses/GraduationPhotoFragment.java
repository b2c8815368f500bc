/*
 * Lets the learner pick and crop a square photo, hands the picked path to the host, follows upload
 * progress through EventBus, and reports the resulting image URL when Next is pressed. maskUrl is
 * the shared state: it starts as the photo already in the graduation status, a successful upload
 * replaces it, and Next passes it on. A pick runs from the upload button through ImagePicker to
 * onActivityResult, which calls back onImagePickerSuccess, onImagePickerError or
 * openCropImageActivity. Upload events arrive only while the fragment is registered, from onStart
 * until onStop.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

public class GraduationPhotoFragment extends BaseFragment implements ImagePicker.ImagePickerListener {

    public static GraduationPhotoFragment newInstance(CourseGraduationStatus status) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, status);
        GraduationPhotoFragment fragment = new GraduationPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.button_graduation_photo_upload)
    ImageButton mIdentityUploadButton;
    @BindView(R.id.text_graduation_photo_file)
    TextView mFileNameView;
    @BindView(R.id.progress_bar_graduation_photo)
    ProgressStateView mUploadProgress;
    @BindView(R.id.button_graduation_photo)
    Button mNextPhotoButton;
    @BindView(R.id.button_old_photo)
    Button mDownloadButton;
    /**
     * A single slot, filled by each successful pick; the same array goes to the host and is
     * scanned when Next is pressed.
     */
    private String[] selectedFiles = new String[1];
    /**
     * The URL passed on by Next; null until the status holds a photo or an upload succeeds.
     */
    private String maskUrl;
    private GraduationInterface listener;

    private FilePickerDialog filePickerDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graduation_item_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Disabled until a photo URL is known.
        mNextPhotoButton.setEnabled(false);

        CourseGraduationStatus courseGraduationStatus = ((GraduationActivity) getActivity()).getCourseGraduationStatus();
        if (courseGraduationStatus != null) {
            if (courseGraduationStatus.getData() != null) {
                if (courseGraduationStatus.getData().getDetails() != null) {
                    // photo is a final copy for the click handler, so the download button keeps
                    // the original URL even after an upload replaces maskUrl.
                    final String photo = maskUrl = courseGraduationStatus.getData().getDetails().getUserImage();
                    // An existing photo lets the learner go on without uploading a new one.
                    if (maskUrl != null) {
                        mDownloadButton.setVisibility(View.VISIBLE);
                        mNextPhotoButton.setEnabled(true);
                    }
                    mDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onPhotoDownload(GraduationPhotoFragment.this, photo);
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus finds onEventMainThread by its name and delivers to it on the main thread.
        // Because the fragment registers here and unregisters in onStop, events posted while it is
        // stopped are missed.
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

        if (context instanceof GraduationInterface) {
            listener = (GraduationInterface) context;
        }
    }

    @OnClick(R.id.button_graduation_photo_upload)
    void onPhotoUploadClick() {
        // The file name is passed to ImagePicker; a null intent means nothing is started.
        Intent intent = ImagePicker.getImagePickerIntent(getActivity(), "testimonial_pic.jpg");
        if (intent != null) {
            startActivityForResult(intent, ImagePicker.REQUEST_CODE_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The screen switches to the progress state before ImagePicker looks at the result;
        // onImagePickerError switches it back.
        mIdentityUploadButton.setVisibility(View.INVISIBLE);
        mFileNameView.setVisibility(View.VISIBLE);
        mUploadProgress.setVisibility(View.VISIBLE);
        mNextPhotoButton.setEnabled(false);

        // ImagePicker returns false for results it does not handle, and those go on to the default
        // handling.
        if (!ImagePicker.onActivityResult(getActivity(), requestCode, resultCode, intent, this)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @OnClick(R.id.button_graduation_photo)
    void onIdNextSubmitClick() {
        if (selectedFiles == null) {
            Toast.makeText(getActivity(), R.string.select_some_file, Toast.LENGTH_LONG).show();
        }

        // Clears the upload notification for each picked file, identified by the hashCode of its
        // path.
        for (String path : selectedFiles) {
            if (path != null) {
                CourseUploadService.hideNotification(getActivity(), path.hashCode());
            }
        }
        // The host hears nothing until some URL exists.
        if (listener != null && maskUrl != null) {
            listener.onPhotoUploaded(this, maskUrl);
        }
    }

    public void onEventMainThread(UploadEvent uploadEvent) {
        // Only photo uploads belong to this screen; other upload types are ignored.
        if (uploadEvent.getType() != UploadEvent.TYPE_PHOTO) {
            return;
        }

        // While an upload is in progress only the bar moves; a finished event decides between
        // success and failure.
        if (uploadEvent.isInProgress()) {
            int current = uploadEvent.getProgress();
            mUploadProgress.setCurrent(current);
        } else {
            if (uploadEvent.isSuccess()) {
                // On success the event data becomes maskUrl, replacing any earlier photo, and Next
                // is enabled.
                maskUrl = uploadEvent.getData();
                mNextPhotoButton.setEnabled(true);
            } else {
                // On failure Next stays disabled, as it was set when the pick started, and the
                // progress view stays shown.
                Log.d(TAG, "onEvent: " + uploadEvent.getData());
                Toast.makeText(getActivity(), "Failed to upload file", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onImagePickerError(String error) {
        // Restores the screen to its state before the pick so the learner can try again.
        mNextPhotoButton.setEnabled(false);
        mIdentityUploadButton.setVisibility(View.VISIBLE);
        mFileNameView.setVisibility(View.GONE);
        mUploadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onImagePickerSuccess(String path) {
        // Next stays disabled until the upload of the picked file has finished.
        mNextPhotoButton.setEnabled(false);
        selectedFiles[0] = path;
        // Keeps the part after the last slash, so /sdcard/DCIM/a.jpg shows as a.jpg. For the path
        // "/", split returns no elements and the whole path is shown.
        String[] split = path.split("/");
        String name = path;
        if (split.length != 0) {
            name = split[split.length - 1];
        }
        mFileNameView.setText(name);

        if (listener != null) {
            // Hands the host the array itself, not a copy.
            listener.onPhotoUploadClick(this, selectedFiles);
        }
    }

    @Override
    public void openCropImageActivity(Crop crop) {
        // Forces a square crop and routes its result to this fragment's onActivityResult.
        crop.asSquare().start(getActivity(), this);
    }

    private static final String KEY_STATUS = "key_status";
}
