package com.belravan.unnayan.model.feed;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * The viewing profile as the feed server knows it: id, name and picture.
 */
public class SelfData extends GsonParcelable {
    public static final Creator<SelfData> CREATOR = creator(SelfData.class);

    private String id;
    private String name;
    private String profileImage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
