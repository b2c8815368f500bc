/*
 * Holds five strings describing a group and carries them across a Parcel as a single string array.
 * writeToParcel writes the array in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads it back into the same fields.
 */
package com.belravan.unnayan.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries group display data between components, including groupSize, through a parcel.
 */
public class ParcelableHelper implements Parcelable {
    String groupName;
    String imageURl;
    String groupId;
    String groupCode;
    String groupSize;
    /**
     * The argument order is name, image, code, id, size, so groupCode comes before groupId. Since
     * all are strings, swapped arguments still compile.
     */
    public ParcelableHelper(String groupName, String imageURl, String groupCode, String groupId, String groupSize)
    {
        this.groupName=groupName;
        this.imageURl=imageURl;
        this.groupCode=groupCode;
        this.groupId=groupId;
        this.groupSize=groupSize;
    }
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getImageURl() {
        return imageURl;
    }

    public void setImageURl(String imageURl) {
        this.imageURl = imageURl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupCode() {
        return groupCode;
    }

    /**
     * groupSize has no setter, so it only changes through construction or unparceling.
     */
    public String getGroupSize() {
        return groupSize;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public ParcelableHelper(Parcel in)
    {
        // The array length and order (name, image, code, id, size) must match writeToParcel exactly, or
        // the fields get shifted.
        String []tempArray = new String[5];
        in.readStringArray(tempArray);
        this.groupName=tempArray[0];
        this.imageURl=tempArray[1];
        this.groupCode=tempArray[2];
        this.groupId=tempArray[3];
        this.groupSize=tempArray[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeStringArray(new String[]{
                this.groupName,
                this.imageURl,
                this.groupCode,
                this.groupId,
                this.groupSize
        });
    }

    /**
     * Android looks up this exact public static CREATOR field when unparceling; newArray sizes
     * arrays for parcelled lists.
     */
    public static final Parcelable.Creator<ParcelableHelper> CREATOR = new
            Parcelable.Creator<ParcelableHelper>() {
        @Override
        public ParcelableHelper createFromParcel(Parcel source) {
            return new ParcelableHelper(source);
        }

        @Override
        public ParcelableHelper[] newArray(int size) {
            return new ParcelableHelper[size];
        }
    };
}
