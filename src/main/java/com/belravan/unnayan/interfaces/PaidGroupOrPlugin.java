/*
 * Common accessors shared by a paid group and a group plugin, so either can be handled through one
 * type. It extends Parcelable, so implementers can travel in Intents or Bundles. The fields cover
 * ids, the owning profile, the CcDcDisabled flag, plugin packages and promo URLs.
 */
package com.belravan.unnayan.interfaces;

import android.os.Parcelable;

import com.belravan.unnayan.model.GroupPluginPackage;

public interface PaidGroupOrPlugin extends Parcelable {
    public String getId();

    public void setId(String id);

    public String getGroupId();

    public void setGroupId(String groupId);

    public Boolean getCcDcDisabled();

    public void setCcDcDisabled(Boolean ccDcDisabled);

    public String getProfileId();

    public void setProfileId(String profileId);

    GroupPluginPackage[] getGroupPluginPackages();

    void setGroupPluginPackages(GroupPluginPackage[] groupPluginPackages);

    public String[] getPromoUrls();

    void setPromoUrls(String[] promoUrls);
}
