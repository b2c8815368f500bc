package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.GsonParcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A paid package of a course (coursepackages of the group's plugin list): price for a duration of
 * unit times base (d, w, m or y).
 */
public class CoursePackage extends GsonParcelable {
    public static final Creator<CoursePackage> CREATOR = creator(CoursePackage.class);

    private String base;
    @SerializedName("_id")
    private String id;
    @SerializedName("package_price")
    private String price;
    private String unit;

    public String getBase() {
        return base;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }
}
