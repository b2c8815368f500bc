/*
 * Reports the result of a permission request as one of three status codes, together with an int
 * identifying the request that triggered it. Static arrays list the Android permissions for
 * storage, audio, camera and read-write storage. Each permission array is paired with a label
 * array of the same length, matched by index.
 */
package com.belravan.unnayan.eventbus;

import android.Manifest;

public class PermissionEvent {

    public static final String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSION_TEXTS = {"STORAGE"};

    /**
     * Audio needs storage write as well as recording. AUDIO_PERMISSION_TEXT keeps the same order:
     * index 0 is STORAGE and index 1 is AUDIO.
     */
    public static final String[] AUDIO_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    public static final String[] AUDIO_PERMISSION_TEXT = {"STORAGE","AUDIO"};

    public static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    public static final String[] CAMERA_PERMISSION_TEXTS = {"CAMERA"};

    public static final String[] STORAGE_PERMISSION_READ_WRITE
            = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSION_READ_WRITE_TEXTS = {"STORAGE_READ", "STORAGE_WRITE"};

    /**
     * Codes returned by getStatus(); the constructor stores any int without checking that it is
     * one of them.
     */
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_DECLINED = 2;
    public static final int PERMISSION_REALLY_DECLINED = 3;
    private int status;
    private int callingEvent;


    public PermissionEvent(int status, int callingEvent) {
        this.status = status;
        this.callingEvent = callingEvent;
    }

    public int getStatus() {
        return status;
    }

    public int getCallingEvent() {
        return callingEvent;
    }
}
