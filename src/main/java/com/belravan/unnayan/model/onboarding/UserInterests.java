/*
 * An interest row parcelled through GsonParcelable; @SerializedName maps the JSON key "_id" to id,
 * while name keeps its field name as its key.
 */
package com.belravan.unnayan.model.onboarding;

import com.belravan.unnayan.model.GsonParcelable;
import com.google.gson.annotations.SerializedName;

/**
 * One interest that can be picked during onboarding.
 */
public class UserInterests extends GsonParcelable {
    public static final Creator<UserInterests> CREATOR = creator(UserInterests.class);

    @SerializedName("_id")
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
