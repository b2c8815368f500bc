/*
 * Holds a feed author's profile as read from the server. The setters let the client fill in id,
 * name and picture itself; id is written by setId, but no getter reads it.
 */
package com.belravan.unnayan.model.feed;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * The author of a feed item: profile id, name and picture.
 */
public class FeedProfile extends GsonParcelable {
    public static final Creator<FeedProfile> CREATOR = creator(FeedProfile.class);

    /**
     * Has no getter, so the id can be set but not read back through this class.
     */
    private String id;
    private String name;
    private String profilePic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setId(String id) {
        this.id = id;
    }
}
