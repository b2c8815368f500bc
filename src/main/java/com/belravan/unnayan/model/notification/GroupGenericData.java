package com.belravan.unnayan.model.notification;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * The group a plugin screen opened from outside the group belongs to: id, code, name and picture.
 */
public class GroupGenericData extends GsonParcelable {
    public static final Creator<GroupGenericData> CREATOR = creator(GroupGenericData.class);

    private String id;
    private String code;
    private String name;
    private String picture;

    public GroupGenericData(String id, String code, String name, String picture) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
