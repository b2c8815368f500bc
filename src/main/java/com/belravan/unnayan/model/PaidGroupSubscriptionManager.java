/*
 * Static helpers that keep a profile's paid-group state for one group in SharedPref: whether the
 * group is paid, its showcase link and a subscription status. Every call passes both the profile
 * id and the group id through. The single-key setters are private, so writes go through
 * setCurrentSubscription and removeSubscriptionKeys.
 */
package com.belravan.unnayan.model;

import android.content.Context;

public class PaidGroupSubscriptionManager {

    public static final Integer NOT_YET_SUBSCRIBED = -1, EXPIRED = 0, SUBSCRIBED = 1;


    private static boolean setIsGroupPaid(Context context, String profileId, String groupId, Boolean isPaidGroup) {
        return SharedPref.setPaidGroupStatus(context, profileId, groupId, isPaidGroup);
    }

    private static boolean setGroupShowcaseUrl(Context context, String profileId, String groupId, String showcaseUrl) {
        return SharedPref.setGroupShowcaseUrl(context, profileId, groupId, showcaseUrl);
    }

    public static String getGroupShowcaseUrl(Context context, String profileId, String groupId) {
        return SharedPref.getGroupShowcaseUrl(context, profileId, groupId);
    }

    private static Boolean removeGroupShowcaseUrl(Context context, String profileId, String groupId) {
        return SharedPref.removeGroupShowcaseUrl(context, profileId, groupId);
    }

    public static boolean getIsGroupPaid(Context context, String profileId, String groupId) {
        return SharedPref.getPaidGroupStatus(context, profileId, groupId);
    }

    public static Integer getCurrentSubscriptionStatus(Context context, String profileId, String groupId) {
        return SharedPref.getPaidGroupSubscription(context, profileId, groupId);
    }

    public static boolean setCurrentSubscription(Context context, String profileId, String groupId, String showcaseUrl, Integer statusType) {
        // Stores the showcase link and marks the group paid before saving the status. Only the
        // status write decides the returned value; the first two results are discarded.
        setGroupShowcaseUrl(context, profileId, groupId, showcaseUrl);
        setIsGroupPaid(context, profileId, groupId, true);
        return SharedPref.setPaidGroupSubscription(context, profileId, groupId, statusType);
    }

    public static boolean removeSubscriptionKeys(Context context, String profileId, String groupId) {
        removeGroupShowcaseUrl(context, profileId, groupId);
        // The && short-circuits: if removing the paid flag returns false, the subscription status
        // is not removed and false is returned. The result of the showcase removal never counts.
        return SharedPref.removePaidGroupStatus(context, profileId, groupId)
                && SharedPref.removePaidGroupSubscription(context, profileId, groupId);
    }

}
