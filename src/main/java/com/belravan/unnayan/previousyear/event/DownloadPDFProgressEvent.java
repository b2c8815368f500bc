/*
 * Carries the state of one paper download. The fragment's handler uses position to find the group
 * row and itemPosition to find the paper row nested inside it. It then draws progress, a finished
 * icon or an error. A non-empty error takes priority over progress. The four-argument constructor
 * leaves error null, which the handler treats as no error.
 */
package com.belravan.unnayan.previousyear.event;

public class DownloadPDFProgressEvent {

    public int position;
    public int itemPosition;
    public int progress;
    /**
     * Compared case-insensitively with the URL of the paper now at those positions, so a progress
     * event whose URL doesn't match changes nothing.
     */
    public String down_url;
    public String error;

    public DownloadPDFProgressEvent(int position, int itemPosition, int progress, String down_url) {
        this.position = position;
        this.itemPosition = itemPosition;
        this.progress = progress;
        this.down_url = down_url;
    }

    public DownloadPDFProgressEvent(int position, int itemPosition, int progress, String down_url, String error) {
        this.position = position;
        this.itemPosition = itemPosition;
        this.progress = progress;
        this.down_url = down_url;
        this.error = error;
    }

    public int getItemPosition() {
        return this.itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
