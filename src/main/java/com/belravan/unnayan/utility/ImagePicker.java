package com.belravan.unnayan.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Picks a picture from the gallery or the camera and hands it to the listener for cropping; the
 * cropped file's path comes back through onImagePickerSuccess. Callers start the picker intent
 * with REQUEST_CODE_PICK (234) and pass every activity result to onActivityResult.
 */
public class ImagePicker {

    public static final int REQUEST_CODE_PICK = 234;
    // Request codes the feed editor passes to choose one source only.
    public static final int SOURCE_CAMERA = 566;
    public static final int SOURCE_GALLERY = 546;

    private static final String AUTHORITY = "com.belravan.unnayan.provider";

    // The file the camera writes into, read back when its result arrives.
    private static File cameraFile;

    public interface ImagePickerListener {
        void onImagePickerSuccess(String filePath);

        void onImagePickerError(String message);

        void openCropImageActivity(Crop crop);
    }

    /**
     * A chooser offering the gallery and the camera, the camera writing into fileName in the
     * app's cache.
     */
    public static Intent getImagePickerIntent(Context context, String fileName) {
        Intent gallery = galleryIntent();
        Intent camera = cameraIntent(context, fileName);
        Intent chooser = Intent.createChooser(gallery, "Select picture");
        if (camera != null) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
        return chooser;
    }

    /**
     * The camera alone for SOURCE_CAMERA, the gallery alone for SOURCE_GALLERY, otherwise both.
     */
    public static Intent getImagePickerIntent(Context context, String fileName, int source) {
        if (source == SOURCE_CAMERA) return cameraIntent(context, fileName);
        if (source == SOURCE_GALLERY) return galleryIntent();
        return getImagePickerIntent(context, fileName);
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    private static Intent cameraIntent(Context context, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) return null;
        cameraFile = new File(context.getCacheDir(), fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, AUTHORITY, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Handles the picker's and the crop's results; returns false for any other request code.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ImagePickerListener listener) {
        if (requestCode == REQUEST_CODE_PICK) {
            if (resultCode != Activity.RESULT_OK) {
                listener.onImagePickerError("No picture was chosen");
                return true;
            }
            Uri source = data != null && data.getData() != null ? data.getData()
                    : cameraFile != null ? Uri.fromFile(cameraFile) : null;
            if (source == null) {
                listener.onImagePickerError("The picture could not be read");
                return true;
            }
            Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
            listener.openCropImageActivity(Crop.of(source, destination));
            return true;
        }
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onImagePickerSuccess(Crop.getOutput(data).getPath());
            } else if (resultCode == Crop.RESULT_ERROR) {
                listener.onImagePickerError(Crop.getError(data).getMessage());
            } else {
                listener.onImagePickerError("Cropping was cancelled");
            }
            return true;
        }
        return false;
    }
}
