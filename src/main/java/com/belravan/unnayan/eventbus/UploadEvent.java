/*
 * Reports an upload of one of four numbered types, either as progress or as a finished result with
 * a success flag and a data string. Each constructor sets only its own fields. A progress event
 * therefore has success false and data null, and a result event has inProgress false and progress
 * 0. Extras are optional and can be attached afterwards.
 */
package com.belravan.unnayan.eventbus;

import android.os.Bundle;

public class UploadEvent {

    public static final int TYPE_IDENTITY = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_ASSIGNMENT = 3;
    public static final int TYPE_IMAGE_FEED_QUESTION = 4;

    private boolean inProgress;
    private int progress;

    private boolean success;
    private String data;

    private int type;

    /**
     * Null unless setExtras is called after construction.
     */
    private Bundle extras;

    public UploadEvent(int type, boolean success, String data) {
        this.type = type;
        this.success = success;
        this.data = data;
    }

    /**
     * Type is stored without checking it against the four constants.
     */
    public UploadEvent(int type, boolean inProgress, int progress) {
        this.type = type;
        this.inProgress = inProgress;
        this.progress = progress;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
