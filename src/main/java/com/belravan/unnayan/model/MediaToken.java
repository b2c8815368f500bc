/*
 * Gson target for a JSON response holding a success flag and a data object; the nested
 * MediaDataEntity takes the signed_url and mask_url strings.
 */
package com.belravan.unnayan.model;

import com.google.gson.annotations.SerializedName;

public class MediaToken {

    @SerializedName("success")
    private boolean success;
    /**
     * Gson leaves this null when the JSON has no data key, and success stays false when its key is
     * missing.
     */
    @SerializedName("data")
    private MediaDataEntity data;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(MediaDataEntity data) {
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public MediaDataEntity getData() {
        return data;
    }

    public static class MediaDataEntity {

        @SerializedName("signed_url")
        private String signedUrl;
        @SerializedName("mask_url")
        private String maskUrl;

        public void setSignedUrl(String signedUrl) {
            this.signedUrl = signedUrl;
        }

        public void setMaskUrl(String maskUrl) {
            this.maskUrl = maskUrl;
        }

        public String getSignedUrl() {
            return signedUrl;
        }

        public String getMaskUrl() {
            return maskUrl;
        }
    }
}
