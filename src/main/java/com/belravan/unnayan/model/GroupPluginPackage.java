/*
 * Describes one purchasable package of a plugin or paid group: id, name, description, price,
 * duration unit and base, and whether it never expires. It is Parcelable so that GroupPlugin and
 * PaidGroup can carry arrays of it. The parcel constructor reads the six strings and then the
 * lifetime flag, in the same order writeToParcel writes them.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupPluginPackage implements Parcelable {

    /**
     * Price and duration are kept as strings as received; nothing here parses or checks them.
     */
    String mId, mName, mDesc, mPrice, mDurationUnit, mDurationBase;
    Boolean mIsLifeTimePackage;

    public GroupPluginPackage(String id, String name, String desc, String price, String durationUnit, String durationBase, Boolean isLifeTimePackage) {
        mId = id;
        mName = name;
        mDesc = desc;
        mPrice = price;
        mDurationUnit = durationUnit;
        mDurationBase = durationBase;
        mIsLifeTimePackage = isLifeTimePackage;
    }

    protected GroupPluginPackage(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mDesc = in.readString();
        mPrice = in.readString();
        mDurationUnit = in.readString();
        mDurationBase = in.readString();
        // The flag travels as a one-element boolean array, so readBooleanArray needs an array of
        // length 1 to match what writeToParcel wrote. After unparceling, the flag is never null.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        mIsLifeTimePackage = (Boolean)booleans[0];
    }

    /**
     * Rebuilds each element when GroupPlugin and PaidGroup read their package arrays as typed
     * arrays.
     */
    public static final Creator<GroupPluginPackage> CREATOR = new Creator<GroupPluginPackage>() {
        @Override
        public GroupPluginPackage createFromParcel(Parcel in) {
            return new GroupPluginPackage(in);
        }

        @Override
        public GroupPluginPackage[] newArray(int size) {
            return new GroupPluginPackage[size];
        }
    };

    public Boolean getIsLifeTimePackage() {
        return mIsLifeTimePackage;
    }

    public void setIsLifeTimePackage(Boolean isLifeTimePackage) {
        mIsLifeTimePackage = isLifeTimePackage;
    }

    public String getDurationUnit() {
        return mDurationUnit;
    }

    public void setDurationUnit(String durationUnit) {
        mDurationUnit = durationUnit;
    }

    public String getDurationBase() {
        return mDurationBase;
    }

    public void setDurationBase(String duration) {
        mDurationBase = duration;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mDesc);
        dest.writeString(mPrice);
        dest.writeString(mDurationUnit);
        dest.writeString(mDurationBase);
        // Sized 1 to match the array the parcel constructor passes to readBooleanArray; a
        // different length would make that read fail.
        boolean[] booleans = new boolean[1];
        // A null mIsLifeTimePackage is written as false.
        booleans[0] = Boolean.TRUE.equals(mIsLifeTimePackage);
        dest.writeBooleanArray(booleans);
    }
}
