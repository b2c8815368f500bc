package com.belravan.unnayan.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission helper. The context must be an Activity because requests are made through it.
 * Every request uses code 1, so the callback cannot tell which request it is answering.
 */
public class RequestPermissionForMarshmallow implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int MY_PERMISSIONS_REQUEST = 1;
    private Context mcontext;
    int mcurrentapiVersion;

    /**
     * The API level is passed in, and it alone gates every check and request below.
     */
    public RequestPermissionForMarshmallow(int currentapiVersion, Context context){

        mcurrentapiVersion=currentapiVersion;
        mcontext=context;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first result is checked. An empty result array, which means the request was
        // cancelled, also shows the toast.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(mcontext, "Please accept the permissions",
                            Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }

    /**
     * Returns true only on API 23 or later when all four permissions are already
     * granted. Below API 23 it always returns false. If any is missing, it asks for all four and
     * returns false; the answer arrives later through the callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean askForAllMajorPermissions() {
        boolean isAndroid6 = false;
        // This check keeps checkSelfPermission off devices older than API 23. @TargetApi only
        // silences lint.
        if (mcurrentapiVersion >= Build.VERSION_CODES.M) {
            int per1 = mcontext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int per2 = mcontext.checkSelfPermission(Manifest.permission.CAMERA);
            int per3 = mcontext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int per4 = mcontext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (per1 == PackageManager.PERMISSION_GRANTED &&
                    per2 == PackageManager.PERMISSION_GRANTED &&
                    per3 == PackageManager.PERMISSION_GRANTED &&
                    per4 == PackageManager.PERMISSION_GRANTED) {
                isAndroid6 = true;
            } else {
                // Not all of them granted yet, so request all of them at once.
                ((Activity) mcontext).requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                                android.Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST);

                // The callback method gets the result of the request.
            }
        }
        return isAndroid6;
    }

    /**
     * Asks for RECEIVE_SMS on API 23 or later when it is not yet granted, and does nothing
     * otherwise. The result arrives asynchronously.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askForSmsPermission() {
        if (mcurrentapiVersion >= Build.VERSION_CODES.M && (mcontext.checkSelfPermission(
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)) {

            // No explanation needed, we can request the permission.
            ((Activity) mcontext).requestPermissions(
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    MY_PERMISSIONS_REQUEST);

        }
    }

    /**
     * Same pattern as askForSmsPermission, for WRITE_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askForWriteExternalPermission() {
        if (mcurrentapiVersion >= Build.VERSION_CODES.M && (mcontext.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            // No explanation needed, we can request the permission.
            ((Activity) mcontext).requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST);

        }
    }

    /**
     * Same pattern as askForSmsPermission, for READ_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askForReadExternalPermission() {
        if (mcurrentapiVersion >= Build.VERSION_CODES.M && (mcontext.checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            // No explanation needed, we can request the permission.
            ((Activity) mcontext).requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST);

        }
    }

    /**
     * Same pattern as askForSmsPermission, for RECORD_AUDIO.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public  void askForRecordAudioPermission(){
        if (mcurrentapiVersion >= Build.VERSION_CODES.M && (mcontext.checkSelfPermission(
                android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

            // No explanation needed, we can request the permission.
            ((Activity) mcontext).requestPermissions(
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST);

        }
    }
    /**
     * Same pattern as askForSmsPermission, for CAMERA.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public  void askForCameraPermission(){
        if (mcurrentapiVersion >= Build.VERSION_CODES.M && (mcontext.checkSelfPermission(
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            // No explanation needed, we can request the permission.
            ((Activity) mcontext).requestPermissions(
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST);

        }
    }
}
