/*
 * Holds one plugin offered in a group: its listing text, links, paid and subscription flags,
 * purchasable packages and promo links. It can be passed between Android components as a
 * Parcelable. Objects are built field by field through the full constructor or the setters, or are
 * rebuilt by CREATOR from a parcel that writeToParcel wrote. The parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel holds values by
 * position, not by name. Through PaidGroupOrPlugin it shares the id, profile, group, package,
 * promo and card-payment accessors with PaidGroup.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;

public class GroupPlugin implements Parcelable, PaidGroupOrPlugin {


    String mId, mName, mDesc, mThumbUrl, mShowcaseUrl, mHomeUrl, mCategoryName, mProfileId, mGroupId, pluginCourseUrl;
    /**
     * Only mIsCcDcDisabled gets a default of false, and the full and parcel constructors overwrite
     * it. The other two flags start as null.
     */
    Boolean mIsPaidPlugin, mIsPluginSubscribed, mIsCcDcDisabled = false;

    GroupPluginPackage[] mGroupPluginPackages;
    String[] mPromoUrls;
    /**
     * catg is not part of the parcel layout, so a copy rebuilt from a parcel starts with 0
     * whatever the sender had set.
     */
    int catg;

    /**
     * Reads in exactly the order writeToParcel writes: nine strings, the paid and subscribed
     * flags, the packages, the promo links, the card flag, then the course link.
     */
    protected GroupPlugin(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mDesc = in.readString();
        mThumbUrl = in.readString();
        mShowcaseUrl = in.readString();
        mHomeUrl = in.readString();
        mCategoryName = in.readString();
        mProfileId = in.readString();
        mGroupId = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null flag comes back as
        // null rather than false.
        mIsPaidPlugin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsPluginSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // createTypedArray rebuilds each package with GroupPluginPackage.CREATOR and returns null
        // when a null array was written.
        mGroupPluginPackages = in.createTypedArray(GroupPluginPackage.CREATOR);
        mPromoUrls = in.createStringArray();
        mIsCcDcDisabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        pluginCourseUrl = in.readString();
    }

    public GroupPlugin() {

    }

    public GroupPlugin(String id, String name, String desc, String thumbUrl, String showcaseUrl, String homeUrl, String category, String profileId, String groupId, Boolean isPaidPlugin, Boolean isPluginSubscribed, GroupPluginPackage[] groupPluginPackages, String[] promoUrls, Boolean iscreaditcardodudisabled, String pluginCourseUrl) {
        mId = id;
        mName = name;
        mDesc = desc;
        mThumbUrl = thumbUrl;
        mShowcaseUrl = showcaseUrl;
        mHomeUrl = homeUrl;
        mCategoryName = category;
        mProfileId = profileId;
        mGroupId = groupId;
        mIsPaidPlugin = isPaidPlugin;
        mIsPluginSubscribed = isPluginSubscribed;
        mGroupPluginPackages = groupPluginPackages;
        mPromoUrls = promoUrls;
        mIsCcDcDisabled = iscreaditcardodudisabled;
        this.pluginCourseUrl = pluginCourseUrl;
    }

    /**
     * The framework and typed-array calls such as createTypedArray use this to rebuild instances;
     * newArray only allocates an empty array of the given length.
     */
    public static final Creator<GroupPlugin> CREATOR = new Creator<GroupPlugin>() {
        @Override
        public GroupPlugin createFromParcel(Parcel in) {
            return new GroupPlugin(in);
        }

        @Override
        public GroupPlugin[] newArray(int size) {
            return new GroupPlugin[size];
        }
    };

    public int getCatg() {
        return catg;
    }

    public void setCatg(int catg) {
        this.catg = catg;
    }

    public String getPluginCourseUrl() {
        return pluginCourseUrl;
    }

    public void setPluginCourseUrl(String pluginCourseUrl) {
        this.pluginCourseUrl = pluginCourseUrl;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String category) {
        mCategoryName = category;
    }

    @Override
    public Boolean getCcDcDisabled() {
        return mIsCcDcDisabled;
    }

    @Override
    public void setCcDcDisabled(Boolean iscreaditcardebitcarddisabled) {
        mIsCcDcDisabled = iscreaditcardebitcarddisabled;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public Boolean getIsPluginSubscribed() {
        return mIsPluginSubscribed;
    }

    public void setIsPluginSubscribed(Boolean isPluginSubscribed) {
        mIsPluginSubscribed = isPluginSubscribed;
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
    public String getId() {
        return mId;
    }

    @Override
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

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public String getShowcaseUrl() {
        return mShowcaseUrl;
    }

    public void setShowcaseUrl(String showcaseUrl) {
        mShowcaseUrl = showcaseUrl;
    }

    public Boolean getIsPaidPlugin() {
        return mIsPaidPlugin;
    }

    public void setIsPaidPlugin(Boolean isPaidPlugin) {
        mIsPaidPlugin = isPaidPlugin;
    }

    @Override
    public String getProfileId() {
        return mProfileId;
    }

    @Override
    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getHomeUrl() {
        return mHomeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        mHomeUrl = homeUrl;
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
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the parcel constructor reads them. A new field must be added at
     * the same position in both places, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mName);
        parcel.writeString(mDesc);
        parcel.writeString(mThumbUrl);
        parcel.writeString(mShowcaseUrl);
        parcel.writeString(mHomeUrl);
        parcel.writeString(mCategoryName);
        parcel.writeString(mProfileId);
        parcel.writeString(mGroupId);
        parcel.writeValue(mIsPaidPlugin);
        parcel.writeValue(mIsPluginSubscribed);
        // writeTypedArray writes each package through its own writeToParcel and passes on the
        // flags i. A null array is written as a marker that createTypedArray turns back into null.
        parcel.writeTypedArray(mGroupPluginPackages, i);
        parcel.writeStringArray(mPromoUrls);
        parcel.writeValue(mIsCcDcDisabled);
        parcel.writeString(pluginCourseUrl);
    }
}
