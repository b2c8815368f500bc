package com.belravan.unnayan.helper.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What Glide loads for a feed image: the image's address plus what the feed server needs to sign
 * it (the media-token path, access token, profile and group). The loader registered in
 * helper.glide.BelravanGlideModule asks for the signed URL and loads that.
 */
public class FeedTokenGlideModel implements Parcelable {

    private final String mediaTokenPath;
    private final String accessToken;
    private final String profileId;
    private final String groupId;
    private final String url;

    public FeedTokenGlideModel(String mediaTokenPath, String accessToken, String profileId, String groupId, String url) {
        this.mediaTokenPath = mediaTokenPath;
        this.accessToken = accessToken;
        this.profileId = profileId;
        this.groupId = groupId;
        this.url = url;
    }

    protected FeedTokenGlideModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getMediaTokenPath() {
        return mediaTokenPath;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaTokenPath);
        dest.writeString(accessToken);
        dest.writeString(profileId);
        dest.writeString(groupId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedTokenGlideModel> CREATOR = new Creator<FeedTokenGlideModel>() {
        @Override
        public FeedTokenGlideModel createFromParcel(Parcel in) {
            return new FeedTokenGlideModel(in);
        }

        @Override
        public FeedTokenGlideModel[] newArray(int size) {
            return new FeedTokenGlideModel[size];
        }
    };
}
