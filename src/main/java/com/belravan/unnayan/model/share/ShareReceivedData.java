package com.belravan.unnayan.model.share;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * Content another app shared into this one: type 1 text, 2 an image uri, 3 a document uri.
 */
public class ShareReceivedData extends GsonParcelable {
    public static final Creator<ShareReceivedData> CREATOR = creator(ShareReceivedData.class);

    private int type;
    private String data;

    public ShareReceivedData(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
