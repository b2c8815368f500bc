/*
 * Describes a paid group offer: promo links, purchasable packages, owning profile and group ids,
 * the card-payment flag and the Group it sells. It shares the id, package, promo and card
 * accessors with GroupPlugin through PaidGroupOrPlugin and is Parcelable. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;

public class PaidGroup implements Parcelable, PaidGroupOrPlugin {


    String mId, mProfileId, mGroupId;
    String[] mPromoUrls;
    Boolean mIsCcDcDisabled = false;
    GroupPluginPackage[] mGroupPluginPackages;
    Group mGroup;

    public PaidGroup() {

    }

    protected PaidGroup(Parcel in) {
        mId = in.readString();
        // Each array is preceded by an explicit count, and the array is allocated at that size.
        // readStringArray and readTypedArray fill an existing array and fail when its length
        // differs from the length stored in the parcel.
        mPromoUrls = new String[in.readInt()];
        in.readStringArray(mPromoUrls);
        mGroupPluginPackages = new GroupPluginPackage[in.readInt()];
        in.readTypedArray(mGroupPluginPackages, GroupPluginPackage.CREATOR);
        mProfileId = in.readString();
        mGroupId = in.readString();
        // The card flag and the group each travel as one-element arrays, mirroring writeToParcel.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        mIsCcDcDisabled = booleans[0];
        Group[] groups = new Group[1];
        // Group.CREATOR rebuilds the single group, and the array element is then unwrapped into
        // mGroup.
        in.readTypedArray(groups, Group.CREATOR);
        mGroup = groups[0];
    }

    public static final Creator<PaidGroup> CREATOR = new Creator<PaidGroup>() {
        @Override
        public PaidGroup createFromParcel(Parcel in) {
            return new PaidGroup(in);
        }

        @Override
        public PaidGroup[] newArray(int size) {
            return new PaidGroup[size];
        }
    };

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String[] getPromoUrls() {
        return mPromoUrls;
    }

    @Override
    public void setPromoUrls(String[] promoUrls) {
        mPromoUrls = promoUrls;
    }

    @Override
    public GroupPluginPackage[] getGroupPluginPackages() {
        return mGroupPluginPackages;
    }

    @Override
    public void setGroupPluginPackages(GroupPluginPackage[] groupPluginPackages) {
        mGroupPluginPackages = groupPluginPackages;
    }

    @Override
    public String getProfileId() {
        return mProfileId;
    }

    @Override
    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    @Override
    public Boolean getCcDcDisabled() {
        return mIsCcDcDisabled;
    }

    @Override
    public void setCcDcDisabled(Boolean ccDcDisabled) {
        mIsCcDcDisabled = ccDcDisabled;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        // Writes the count first, then the array, which writeStringArray prefixes with its own
        // length; the reader depends on both.
        parcel.writeInt(mPromoUrls.length);
        parcel.writeStringArray(mPromoUrls);
        parcel.writeInt(mGroupPluginPackages.length);
        parcel.writeTypedArray(mGroupPluginPackages, i);
        parcel.writeString(mProfileId);
        parcel.writeString(mGroupId);
        parcel.writeBooleanArray(new boolean[]{mIsCcDcDisabled});
        // The group is wrapped in a one-element array so that it can be written with
        // writeTypedArray and read back with readTypedArray in the constructor.
        parcel.writeTypedArray(new Group[]{mGroup},i);
    }
}
