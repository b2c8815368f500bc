package com.belravan.unnayan.model.share;

/**
 * Reply of the share-link calls.
 */
public class ShareBase {
    private ShareModel data;

    public ShareModel getData() {
        return data;
    }
}
