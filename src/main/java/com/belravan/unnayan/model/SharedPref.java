/*
 * Reads and writes the app's persisted state in one private SharedPreferences file, through small
 * helpers that look the file up on each call. Composite values are stored as JSON text or
 * colon-joined strings under keys made from a prefix plus account, profile or group ids, so a read
 * must use the same ids as the matching write. Profile and group lists are read-modify-write: a
 * change parses the whole stored array, edits it in memory and writes the whole array back. A
 * group's last message, its time and its pending count live under a separate tiny_group key and
 * are merged into the stored group only when it is read through withTinyGroup.
 */
package com.belravan.unnayan.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored state in the "BELRAVAN_APP_SETTINGS" preferences: the account JSON, tokens,
 * the profiles of an account (Profile JSON array under the account id), the groups of a profile
 * (Group JSON array under the profile id) with their "tiny" last-message data, per group and
 * membership settings, and small caches. Writers commit synchronously and return the result.
 */
public class SharedPref {
    /**
     * Log tag for JSON parse failures in the account, profile and group readers.
     */
    public static final String TAG = SharedPref.class.getSimpleName();
    /**
     * Every key below lives in this one file, so clearFullSharedPreference erases all of them
     * together.
     */
    private static final String PREF_NAME = "BELRAVAN_APP_SETTINGS";
    /** Media download settings hold "1" (allowed) or "0" (denied), as MediaSettingsActivity does. */
    private static final String MEDIA_ALLOWED = "1";

    /**
     * Android returns the same SharedPreferences instance for the same name within a process, so
     * repeated lookups are cheap and each one sees the others' commits.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each helper opens its own editor, so two puts made through separate helpers are two separate
     * writes. setPreviousBoardSelectedData chains two puts on one editor instead, so both land in
     * a single commit.
     */
    private static boolean putString(Context context, String key, String value) {
        return pref(context).edit().putString(key, value).commit();
    }

    /**
     * def is returned only when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    private static String getString(Context context, String key, String def) {
        return pref(context).getString(key, def);
    }

    /**
     * The parameter is a primitive boolean, so callers that pass a null Boolean get a
     * NullPointerException while unboxing, before anything is written.
     */
    private static boolean putBoolean(Context context, String key, boolean value) {
        return pref(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Removing a key that is not present still commits, leaving the file unchanged.
     */
    private static boolean remove(Context context, String key) {
        return pref(context).edit().remove(key).commit();
    }

    /**
     * Also drops tokens, the account, profiles, groups and every per-group setting, not only user
     * preferences.
     */
    public static boolean clearFullSharedPreference(Context context) {
        return pref(context).edit().clear().commit();
    }

    // ---------------------------------------------------------------- account and tokens

    public static boolean setAccount(Context context, String accountJson) {
        // The text is stored as given, without validation; getAccountId and getParsedAccount parse
        // it again on every read.
        return putString(context, "account", accountJson);
    }

    /** The stored account JSON, or null before sign up. */
    public static String getAccount(Context context) {
        return getString(context, "account", null);
    }

    /** The "_id" of the stored account, or null when no (valid) account is stored. */
    public static String getAccountId(Context context) {
        String account = getAccount(context);
        if (account == null) {
            return null;
        }
        try {
            // getString throws when _id is missing, and new JSONObject throws on non-JSON text;
            // both end in the catch below. For example, {"c_code":"91"} yields null.
            return new JSONObject(account).getString("_id");
        } catch (JSONException e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }

    /** The stored account as an Account (keys of OnboardingAccount), or null. */
    public static Account getParsedAccount(Context context) {
        String account = getAccount(context);
        if (account == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(account);
            // A missing string field becomes null rather than an exception. vrfy is null when
            // absent; when present, optBoolean accepts true, false, or their string forms, and
            // falls back to false for any other value.
            return new Account(obj.optString("_id", null), obj.optString("c_code", null), obj.optString("p_no", null),
                    obj.has("vrfy") ? obj.optBoolean("vrfy") : null);
        } catch (JSONException e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }

    public static boolean setIsAccountVerified(Context context, Boolean verified) {
        // A null Boolean throws NullPointerException while unboxing into putBoolean; the same
        // holds for every Boolean setter below.
        return putBoolean(context, "acc_verified", verified);
    }

    public static boolean getIsAccountVerified(Context context) {
        // False until a value is stored.
        return pref(context).getBoolean("acc_verified", false);
    }

    public static boolean setIsPhoneNumberVerified(Context context, Boolean verified) {
        return putBoolean(context, "phone_verified", verified);
    }

    public static boolean setIsInterestTaken(Context context, Boolean taken) {
        return putBoolean(context, "interest_taken", taken);
    }

    public static boolean setAccessToken(Context context, String token) {
        return putString(context, "access_token", token);
    }

    public static String getAccessToken(Context context) {
        // Null until a token is stored; the refresh token and secret readers behave the same way.
        return getString(context, "access_token", null);
    }

    public static boolean setRefreshToken(Context context, String token) {
        return putString(context, "refresh_token", token);
    }

    public static String getRefreshToken(Context context) {
        return getString(context, "refresh_token", null);
    }

    public static boolean setSecret(Context context, String secret) {
        return putString(context, "secret", secret);
    }

    public static String getSecret(Context context) {
        return getString(context, "secret", null);
    }

    public static boolean setIfNewProf(Context context, String value) {
        return putString(context, "if_new_prof", value);
    }

    public static String getIfNewProf(Context context) {
        return getString(context, "if_new_prof", null);
    }

    public static boolean setTokenExpiredTrigger(Context context, String value) {
        return putString(context, "token_expired_trigger", value);
    }

    public static String getTokenExpiredTrigger(Context context) {
        return getString(context, "token_expired_trigger", null);
    }

    public static boolean setIsProvisionalTokenFetched(Context context, Boolean value) {
        return putBoolean(context, "prov_token_fetched", value);
    }

    public static boolean getIsProvisionalTokenFetched(Context context) {
        // Both provisional token flags read false until they are stored.
        return pref(context).getBoolean("prov_token_fetched", false);
    }

    public static boolean setIsProvisionalTokenAcknowledged(Context context, Boolean value) {
        return putBoolean(context, "prov_token_ack", value);
    }

    public static boolean getIsProvisionalTokenAcknowledged(Context context) {
        return pref(context).getBoolean("prov_token_ack", false);
    }

    public static boolean setGcmToken(Context context, String token) {
        return putString(context, "gcm_token", token);
    }

    public static String getGcmToken(Context context) {
        return getString(context, "gcm_token", null);
    }

    public static boolean setGcmTokenAndAidLinked(Context context, Boolean linked) {
        return putBoolean(context, "gcm_aid_linked", linked);
    }

    public static boolean getGcmTokenAndAidLinked(Context context) {
        return pref(context).getBoolean("gcm_aid_linked", false);
    }

    public static boolean getGcmTokenAndAidLinkedAmazon(Context context) {
        return pref(context).getBoolean("gcm_aid_linked_amazon", false);
    }

    public static boolean setAreGooglePlayServiceAvailable(Context context, Boolean available) {
        return putBoolean(context, "play_services", available);
    }

    public static boolean setDeviceId(Context context, String deviceId) {
        return putString(context, "device_id", deviceId);
    }

    public static String getDeviceId(Context context) {
        return getString(context, "device_id", null);
    }

    public static boolean setSignupProfileRole(Context context, String role) {
        return putString(context, "signup_role", role);
    }

    public static String getSignupProfileRole(Context context) {
        return getString(context, "signup_role", null);
    }

    public static String getCampaignReferral(Context context) {
        return getString(context, "campaign_referral", null);
    }

    public static boolean setDeepGroupCode(Context context, String code) {
        return putString(context, "deep_group_code", code);
    }

    public static boolean removeDeepGroupCode(Context context) {
        return remove(context, "deep_group_code");
    }

    // ---------------------------------------------------------------- profiles

    private static String profilesKey(String accountId) {
        // A null account id becomes the text "null" in the key, so every call with a null id
        // shares one entry.
        return "profiles:" + accountId;
    }

    public static boolean setProfile(Context context, String accountId, String profilesJson) {
        // Replaces the whole stored array for the account.
        return putString(context, profilesKey(accountId), profilesJson);
    }

    /** Appends the profiles of a JSON array to the ones stored for the account. */
    public static Boolean addProfile(Context context, String accountId, String profilesJson) {
        try {
            // An absent entry starts as an empty array, so the first add behaves like a set. For
            // example, stored [A] plus added [B, C] gives [A, B, C]; ids are not checked for
            // duplicates.
            JSONArray stored = new JSONArray(getString(context, profilesKey(accountId), "[]"));
            JSONArray added = new JSONArray(profilesJson);
            for (int i = 0; i < added.length(); i++) {
                stored.put(added.get(i));
            }
            return setProfile(context, accountId, stored.toString());
        } catch (JSONException e) {
            Log.e(TAG, "error", e);
            // Bad stored or added text returns false and leaves the stored value unchanged.
            return false;
        }
    }

    /**
     * The account's profiles, each with its stored groups (an empty array when it has none), or
     * null when nothing valid is stored.
     */
    public static Profile[] getParsedProfiles(Context context, String accountId) {
        String json = getString(context, profilesKey(accountId), null);
        if (json == null) {
            return null;
        }
        try {
            // Any parse error in the profile array makes the whole call return null, not just skip
            // the bad entry.
            Profile[] profiles = Profile.arrayFromJson(json);
            for (Profile profile : profiles) {
                // One group read per profile; a profile with missing or unparsable groups gets an
                // empty array, so callers can iterate without null checks.
                Group[] groups = getParsedGroupsOnly(context, profile.getId());
                // The groups come from getParsedGroupsOnly, so they do not include tiny
                // last-message data.
                profile.setGroups(groups == null ? new Group[0] : groups);
            }
            return profiles;
        } catch (JSONException e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }

    public static Profile getParsedProfileById(Context context, String accountId, String profileId) {
        Profile[] profiles = getParsedProfiles(context, accountId);
        // A null profile id returns null without scanning, and equals on the given id means a
        // profile with a null id never matches.
        if (profiles == null || profileId == null) {
            return null;
        }
        for (Profile profile : profiles) {
            if (profileId.equals(profile.getId())) {
                return profile;
            }
        }
        return null;
    }

    public static boolean deleteProfile(Context context, String accountId, String profileId) {
        Profile[] profiles = getParsedProfiles(context, accountId);
        if (profiles == null) {
            return false;
        }
        ArrayList<Profile> kept = new ArrayList<>();
        for (Profile profile : profiles) {
            // Keeps every profile with a different id. If none matches, the unchanged array is
            // written back and the groups entry for profileId is still removed.
            if (!profile.getId().equals(profileId)) {
                kept.add(profile);
            }
        }
        String json = Profile.arrayToJson(kept.toArray(new Profile[kept.size()]));
        // The && order writes the profile list first and removes the profile's group list only
        // after that write succeeds. A null from arrayToJson returns false with nothing written.
        return json != null && setProfile(context, accountId, json) && remove(context, groupsKey(profileId));
    }

    public static String getProfilePic(Context context, String accountId, String profileId) {
        Profile profile = getParsedProfileById(context, accountId, profileId);
        // Null both when the profile is not found and when it has no picture.
        return profile == null ? null : profile.getPic();
    }

    public static boolean updateProfilePic(Context context, String accountId, String profileId, String pic) {
        Profile[] profiles = getParsedProfiles(context, accountId);
        if (profiles == null) {
            return false;
        }
        for (Profile profile : profiles) {
            // Only the first profile with this id is changed, and the full array is rewritten.
            // When no id matches, the method returns false and writes nothing.
            if (profile.getId().equals(profileId)) {
                profile.setPic(pic);
                String json = Profile.arrayToJson(profiles);
                return json != null && setProfile(context, accountId, json);
            }
        }
        return false;
    }

    /** The current profile id, "0" before any profile is chosen. */
    public static String getCurrentProfile(Context context) {
        return getString(context, "current_profile", "0");
    }

    public static boolean setCurrentProfile(Context context, String profileId) {
        return putString(context, "current_profile", profileId);
    }

    // ---------------------------------------------------------------- groups of a profile

    private static String groupsKey(String profileId) {
        // One group list per profile id, independent of the account.
        return "groups:" + profileId;
    }

    private static String tinyGroupKey(String profileId, String groupId) {
        // For example, profile p1 and group g7 give "tiny_group:p1:g7".
        return "tiny_group:" + profileId + ":" + groupId;
    }

    public static boolean setGroups(Context context, String profileId, String groupsJson) {
        // Replaces the stored list; any tiny_group entries are left as they are.
        return putString(context, groupsKey(profileId), groupsJson);
    }

    /** The profile's groups as stored, without their last-message data; null when none stored. */
    public static Group[] getParsedGroupsOnly(Context context, String profileId) {
        String json = getString(context, groupsKey(profileId), null);
        if (json == null) {
            return null;
        }
        try {
            // Unparsable stored text returns null, the same as no stored list.
            return Group.arrayFromJson(json);
        } catch (JSONException e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }

    /** Adds a group (Group JSON) to the profile; with replace, a stored group of the same id is replaced. */
    public static boolean addGroup(Context context, String profileId, String groupJson, Boolean replace) {
        // A null from Group.fromJson means the text could not be used; the method then returns
        // false without touching storage.
        Group group = Group.fromJson(groupJson);
        if (group == null) {
            return false;
        }
        Group[] groups = getParsedGroupsOnly(context, profileId);
        ArrayList<Group> list = new ArrayList<>();
        // With no stored list, the new group becomes the only entry.
        if (groups != null) {
            for (Group g : groups) {
                // With stored [g1, g2], adding g2 without replace returns true and writes nothing.
                // With replace, the result is [g1, new g2], so a replaced group moves to the end.
                if (g.getId().equals(group.getId())) {
                    // replace is unboxed here, so a null value throws NullPointerException once a
                    // stored group with the same id is found.
                    if (!replace) {
                        return true;
                    }
                } else {
                    list.add(g);
                }
            }
        }
        // New groups are always appended after the kept ones.
        list.add(group);
        return setGroups(context, profileId, Group.toJSON(list.toArray(new Group[list.size()])));
    }

    public static boolean deleteGroup(Context context, String profileId, String groupId) {
        Group[] groups = getParsedGroupsOnly(context, profileId);
        if (groups == null) {
            return false;
        }
        ArrayList<Group> list = new ArrayList<>();
        for (Group g : groups) {
            if (!g.getId().equals(groupId)) {
                list.add(g);
            }
        }
        // The tiny data is removed first, even when the group is not in the list, and the result
        // of that removal is ignored; the return value reflects only the list write.
        remove(context, tinyGroupKey(profileId, groupId));
        return setGroups(context, profileId, Group.toJSON(list.toArray(new Group[list.size()])));
    }

    public static Group getSpecificGroup(Context context, String profileId, String groupId) {
        Group[] groups = getParsedGroupsOnly(context, profileId);
        // A null group id returns null rather than comparing.
        if (groups == null || groupId == null) {
            return null;
        }
        for (Group g : groups) {
            if (groupId.equals(g.getId())) {
                return g;
            }
        }
        return null;
    }

    /** Copies the stored last message, its time and the pending count onto the group. */
    private static Group withTinyGroup(Context context, String profileId, Group group) {
        // Without a tiny entry, the group is returned exactly as stored.
        String tiny = getString(context, tinyGroupKey(profileId, group.getId()), null);
        if (tiny != null) {
            // A null from fromTinyJSON also leaves the group unchanged.
            Group t = Group.fromTinyJSON(tiny);
            if (t != null) {
                // Mutates and returns the same Group object it was given.
                group.setLastMessage(t.getLastMessage());
                group.setLastMessageTime(t.getLastMessageTime());
                group.setPendingNotificationCount(t.getPendingNotificationCount());
            }
        }
        return group;
    }

    public static Group getParsedGroupAlongwithTinyGroup(Context context, String profileId, String groupId) {
        Group group = getSpecificGroup(context, profileId, groupId);
        return group == null ? null : withTinyGroup(context, profileId, group);
    }

    /** The profile's groups with the given ids, with their last-message data; null when none stored. */
    public static Group[] getUpdatedGroups(Context context, String profileId, String[] groupIds) {
        ArrayList<Group> list = new ArrayList<>();
        // The result keeps the order of groupIds and silently skips ids that are not stored.
        for (String groupId : groupIds) {
            Group group = getParsedGroupAlongwithTinyGroup(context, profileId, groupId);
            if (group != null) {
                list.add(group);
            }
        }
        // An empty result is returned as null, not as an empty array.
        return list.isEmpty() ? null : list.toArray(new Group[list.size()]);
    }

    /**
     * Stores the message as the group's last message (its summary and time) for the profile, and
     * adds one to its pending count when increment is set.
     */
    public static boolean setGroupParamsAndIncrementNotifCount(Context context, GroupChat message, String profileId, Boolean increment) {
        // When the group is not in the stored list, count starts at 0 and the tiny entry is still
        // written, so the data is ready once the group is added.
        Group group = getParsedGroupAlongwithTinyGroup(context, profileId, message.getGroupId());
        int count = group == null ? 0 : group.getPendingNotificationCount();
        // For example, 3 pending, increment true and an image message at 5000 ms store summary
        // "Photo", time "5000" and count 4. A null increment throws NullPointerException.
        String tiny = Group.toTinyJSON(message.summarizeMessage(), String.valueOf(message.getMessageTime().longValue()), increment ? count + 1 : count);
        // A null from toTinyJSON returns false and leaves the previous tiny entry in place.
        return tiny != null && putString(context, tinyGroupKey(profileId, message.getGroupId()), tiny);
    }

    public static boolean updateGroupNotifCount(Context context, String groupId, String profileId, Integer count) {
        // Unlike setGroupParamsAndIncrementNotifCount, a group missing from the stored list
        // returns false and writes nothing.
        Group group = getParsedGroupAlongwithTinyGroup(context, profileId, groupId);
        if (group == null) {
            return false;
        }
        // Keeps the current last message and time and replaces only the count, for example with 0
        // after the messages are read.
        String tiny = Group.toTinyJSON(group.getLastMessage(), group.getLastMessageTime(), count);
        return tiny != null && putString(context, tinyGroupKey(profileId, groupId), tiny);
    }

    /** Milliseconds of the group's last activity as text; "0" when there was none. */
    public static String getGroupSortingTimestamp(Context context, String groupId) {
        // Keyed by group id only, so every profile on the device shares it; visibility, picture,
        // description, member count, plugin flag, fetch state and popup entries are likewise per
        // group only.
        return getString(context, "group_sort_ts:" + groupId, "0");
    }

    public static boolean setGroupSortingTimestamp(Context context, String groupId, String timestamp) {
        return putString(context, "group_sort_ts:" + groupId, timestamp);
    }

    public static String getActiveGid(Context context) {
        // Null until a group is stored.
        return getString(context, "active_gid", null);
    }

    public static boolean setActiveGid(Context context, String groupId) {
        return putString(context, "active_gid", groupId);
    }

    // ---------------------------------------------------------------- group settings

    public static boolean setGroupMemberType(Context context, String profileId, String groupId, Integer memberType) {
        // Keyed by both profile and group, so the same group can hold a different member type for
        // each local profile. A null memberType throws while unboxing.
        return pref(context).edit().putInt("member_type:" + profileId + ":" + groupId, memberType).commit();
    }

    /** The profile's member type in the group (Belravan.GROUP_MEMBER_TYPE), -1 when not stored. */
    public static Integer getGroupMemberType(Context context, String profileId, String groupId) {
        return pref(context).getInt("member_type:" + profileId + ":" + groupId, -1);
    }

    public static boolean deleteGroupMember(Context context, String profileId, String groupId) {
        return remove(context, "member_type:" + profileId + ":" + groupId);
    }

    public static boolean setGroupType(Context context, String profileId, String groupId, Boolean groupType) {
        return putBoolean(context, "group_type:" + profileId + ":" + groupId, groupType);
    }

    /** Group.GROUP_TYPE of the group; without a stored setting, the type stored with the group. */
    public static Boolean getGroupType(Context context, String profileId, String groupId) {
        // contains is checked first because getBoolean's default of false could not be told apart
        // from a stored false.
        String key = "group_type:" + profileId + ":" + groupId;
        if (!pref(context).contains(key)) {
            Group group = getSpecificGroup(context, profileId, groupId);
            // With no stored setting, the group's own type is used; a group that is not stored
            // falls back to ONE_WAY.
            return group == null ? Group.GROUP_TYPE.ONE_WAY : group.getGroupType();
        }
        return pref(context).getBoolean(key, false);
    }

    /** The group's vsbl as sent at creation or at the last change: 2 public (found by search), 1 hidden. */
    public static boolean setGroupVisibility(Context context, String groupId, Integer visibility) {
        // A null visibility throws while unboxing into putInt.
        return pref(context).edit().putInt("group_visibility:" + groupId, visibility).commit();
    }

    public static Integer getGroupVisibility(Context context, String groupId) {
        // 1 (hidden) until a value is stored.
        return pref(context).getInt("group_visibility:" + groupId, 1);
    }

    public static boolean setGroupPictureUrl(Context context, String groupId, String url) {
        return putString(context, "group_pic:" + groupId, url);
    }

    public static String getGroupPictureUrl(Context context, String groupId) {
        // Empty text, never null, when nothing is stored; the description reader does the same.
        return getString(context, "group_pic:" + groupId, "");
    }

    public static boolean setGroupDescription(Context context, String groupId, String description) {
        return putString(context, "group_desc:" + groupId, description);
    }

    public static String getGroupDescription(Context context, String groupId) {
        return getString(context, "group_desc:" + groupId, "");
    }

    public static boolean setGroupMembersCount(Context context, String groupId, Integer count) {
        // Overwrites the previous count for the group; a null count throws while unboxing.
        return pref(context).edit().putInt("group_members_count:" + groupId, count).commit();
    }

    public static boolean setIsGroupPluginEnabled(Context context, String groupId, Boolean enabled) {
        return putBoolean(context, "group_plugin:" + groupId, enabled);
    }

    public static boolean getIsGroupPluginEnabled(Context context, String groupId) {
        // False until the flag is stored or after removeIsGroupPluginEnabled.
        return pref(context).getBoolean("group_plugin:" + groupId, false);
    }

    public static boolean removeIsGroupPluginEnabled(Context context, String groupId) {
        return remove(context, "group_plugin:" + groupId);
    }

    public static boolean setGroupPluginCache(Context context, String profileId, String groupId, String data) {
        // Cached per profile and group, unlike the group-only plugin flag above.
        return putString(context, "group_plugin_cache:" + profileId + ":" + groupId, data);
    }

    public static String getGroupPluginCache(Context context, String profileId, String groupId) {
        return getString(context, "group_plugin_cache:" + profileId + ":" + groupId, null);
    }

    public static boolean removeGroupPluginCache(Context context, String profileId, String groupId) {
        return remove(context, "group_plugin_cache:" + profileId + ":" + groupId);
    }

    /**
     * Stores a mute of the profile's group as "start:type:showNotification", the form
     * Belravan.isGroupMute reads; a null setting clears the mute.
     */
    public static boolean setGroupMuteSettings(Context context, String profileId, String groupId, String setting) {
        String key = "group_mute:" + profileId + ":" + groupId;
        // Passing null removes the key, so getGroupMuteSettings then returns null.
        return setting == null ? remove(context, key) : putString(context, key, setting);
    }

    public static boolean setGroupMuteSettings(Context context, String profileId, String groupId, Long startTime, Integer muteType, Integer showNotification) {
        // For example, start 1000, type 2 and showNotification 0 store "1000:2:0"; a null part is
        // written as the text "null".
        return setGroupMuteSettings(context, profileId, groupId, startTime + ":" + muteType + ":" + showNotification);
    }

    public static String getGroupMuteSettings(Context context, String profileId, String groupId) {
        return getString(context, "group_mute:" + profileId + ":" + groupId, null);
    }

    /** MessageLoadAndSeenHandler's PREVIOUS_MESSAGE_NETWORK_FETCH_* state of the group, 0 (not yet) by default. */
    public static Integer getFetchUpdate(Context context, String groupId) {
        // 0 until setFetchUpdate stores a state for the group.
        return pref(context).getInt("fetch_update:" + groupId, 0);
    }

    public static boolean setFetchUpdate(Context context, String groupId, Integer state) {
        return pref(context).edit().putInt("fetch_update:" + groupId, state).commit();
    }

    // ---------------------------------------------------------------- paid groups

    public static boolean setPaidGroupStatus(Context context, String profileId, String groupId, Boolean paid) {
        return putBoolean(context, "paid_group:" + profileId + ":" + groupId, paid);
    }

    public static boolean getPaidGroupStatus(Context context, String profileId, String groupId) {
        // False until stored, and again after removePaidGroupStatus.
        return pref(context).getBoolean("paid_group:" + profileId + ":" + groupId, false);
    }

    public static boolean removePaidGroupStatus(Context context, String profileId, String groupId) {
        return remove(context, "paid_group:" + profileId + ":" + groupId);
    }

    public static boolean setPaidGroupSubscription(Context context, String profileId, String groupId, Integer status) {
        return pref(context).edit().putInt("paid_group_sub:" + profileId + ":" + groupId, status).commit();
    }

    /** PaidGroupSubscriptionManager status; NOT_YET_SUBSCRIBED when nothing is stored. */
    public static Integer getPaidGroupSubscription(Context context, String profileId, String groupId) {
        // The default comes from the manager's constant, so an unknown group reads as not
        // subscribed.
        return pref(context).getInt("paid_group_sub:" + profileId + ":" + groupId, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
    }

    public static boolean removePaidGroupSubscription(Context context, String profileId, String groupId) {
        return remove(context, "paid_group_sub:" + profileId + ":" + groupId);
    }

    public static boolean setGroupShowcaseUrl(Context context, String profileId, String groupId, String url) {
        return putString(context, "showcase_url:" + profileId + ":" + groupId, url);
    }

    public static String getGroupShowcaseUrl(Context context, String profileId, String groupId) {
        // Empty text, not null, when no url is stored.
        return getString(context, "showcase_url:" + profileId + ":" + groupId, "");
    }

    public static boolean removeGroupShowcaseUrl(Context context, String profileId, String groupId) {
        return remove(context, "showcase_url:" + profileId + ":" + groupId);
    }

    public static boolean setRazorpayPaymentAndOrder(Context context, String orderId) {
        // A single key for the whole app, so only one order id is kept and a new call overwrites
        // the previous one.
        return putString(context, "razorpay_order", orderId);
    }

    public static String getRazorpayPaymentAndOrder(Context context) {
        return getString(context, "razorpay_order", null);
    }

    public static boolean removeRazorpayPaymentAndOrder(Context context) {
        return remove(context, "razorpay_order");
    }

    public static boolean setIsPluginUpgradeDone(Context context, Boolean done) {
        return putBoolean(context, "plugin_upgrade_done", done);
    }

    public static boolean getIsPluginUpgradeDone(Context context) {
        // False until the upgrade flag is stored.
        return pref(context).getBoolean("plugin_upgrade_done", false);
    }

    // ---------------------------------------------------------------- popups

    /** Remembers the group's popup as "popupId:frequency". */
    public static boolean setPopUpWindow(Context context, String popUpId, String groupId, int frequency) {
        // For example, popup p9 in group g1 with frequency 3 stores "p9:3" under "popup:g1". Each
        // group holds one popup entry, and a later call overwrites it.
        return putString(context, "popup:" + groupId, popUpId + ":" + frequency);
    }

    public static String getPopUpWindow(Context context, String groupId) {
        return getString(context, "popup:" + groupId, null);
    }

    public static boolean setPopUpWindowCache(Context context, String popUpId, String data) {
        // Keyed by popup id alone, so the same cached data serves every group that shows that
        // popup.
        return putString(context, "popup_cache:" + popUpId, data);
    }

    public static String getPopUpWindowCache(Context context, String popUpId) {
        return getString(context, "popup_cache:" + popUpId, null);
    }

    // ---------------------------------------------------------------- settings and logs

    public static boolean setImageWifiConnectivityCheck(Context context, String value) {
        return putString(context, "image_wifi", value);
    }

    public static String getImageWifiConnectivityCheck(Context context) {
        // Allowed until the user stores another value; the other five media readers below use the
        // same default.
        return getString(context, "image_wifi", MEDIA_ALLOWED);
    }

    public static boolean setImageDataConnectivityCheck(Context context, String value) {
        return putString(context, "image_data", value);
    }

    public static String getImageDataConnectivityCheck(Context context) {
        return getString(context, "image_data", MEDIA_ALLOWED);
    }

    public static boolean setAudioWifiConnectivityCheck(Context context, String value) {
        return putString(context, "audio_wifi", value);
    }

    public static String getAudioWifiConnectivityCheck(Context context) {
        return getString(context, "audio_wifi", MEDIA_ALLOWED);
    }

    public static boolean setAudioDataConnectivityCheck(Context context, String value) {
        return putString(context, "audio_data", value);
    }

    public static String getAudioDataConnectivityCheck(Context context) {
        return getString(context, "audio_data", MEDIA_ALLOWED);
    }

    public static boolean setDocWifiConnectivityCheck(Context context, String value) {
        return putString(context, "doc_wifi", value);
    }

    public static String getDocWifiConnectivityCheck(Context context) {
        return getString(context, "doc_wifi", MEDIA_ALLOWED);
    }

    public static boolean setDocDataConnectivityCheck(Context context, String value) {
        return putString(context, "doc_data", value);
    }

    public static String getDocDataConnectivityCheck(Context context) {
        return getString(context, "doc_data", MEDIA_ALLOWED);
    }

    public static long getLastNotificationTime(Context context) {
        // 0 until a notification time has been stored.
        return pref(context).getLong("last_notification_time", 0L);
    }

    public static boolean setLastNotificationTime(Context context, Long time) {
        // The Long is unboxed into putLong, so null throws NullPointerException.
        return pref(context).edit().putLong("last_notification_time", time).commit();
    }

    public static Integer getPushLogCounter(Context context) {
        // 0 until a counter has been stored.
        return pref(context).getInt("push_log_counter", 0);
    }

    public static boolean setPushLogCounter(Context context, Integer counter) {
        return pref(context).edit().putInt("push_log_counter", counter).commit();
    }

    public static boolean setPushLogContact(Context context, Boolean pushed) {
        return putBoolean(context, "push_log_contact", pushed);
    }

    public static boolean getPushLogContact(Context context) {
        return pref(context).getBoolean("push_log_contact", false);
    }

    public static long getLogPusherTime(Context context) {
        return pref(context).getLong("log_pusher_time", 0L);
    }

    // ---------------------------------------------------------------- caches

    public static boolean setMyCoursesData(Context context, String data, String profileId) {
        // Note the argument order: data comes before the profile id. The cache is kept per
        // profile.
        return putString(context, "my_courses:" + profileId, data);
    }

    public static String getMyCoursesData(Context context, String profileId) {
        // Empty text when nothing is cached; the fetch time reader does the same.
        return getString(context, "my_courses:" + profileId, "");
    }

    public static boolean setMyCoursesDataFetchTime(Context context, String time, String profileId) {
        return putString(context, "my_courses_time:" + profileId, time);
    }

    public static String getMyCoursesDataFetchTime(Context context, String profileId) {
        return getString(context, "my_courses_time:" + profileId, "");
    }

    public static boolean setResumeCoursesData(Context context, String data) {
        // A single key shared by all profiles, unlike the per-profile my-courses cache.
        return putString(context, "resume_courses", data);
    }

    public static String getResumeCoursesData(Context context) {
        return getString(context, "resume_courses", "");
    }

    public static boolean setResumeCoursesDataFetchTime(Context context, String time) {
        return putString(context, "resume_courses_time", time);
    }

    public static String getResumeCoursesDataFetchTime(Context context) {
        return getString(context, "resume_courses_time", "");
    }

    /** Mask url of a finished upload of the given calling type, by group and profile. */
    public static boolean setUploadMaskUrl(Context context, String groupId, String profileId, int callingType, String maskUrl) {
        // For example, group g1, profile p2 and calling type 3 give the key "upload_mask:g1:p2:3".
        return putString(context, "upload_mask:" + groupId + ":" + profileId + ":" + callingType, maskUrl);
    }

    public static String getUploadMaskUrl(Context context, String groupId, String profileId, int callingType) {
        return getString(context, "upload_mask:" + groupId + ":" + profileId + ":" + callingType, null);
    }

    public static boolean removeUploadMaskUrl(Context context, String groupId, String profileId, int callingType) {
        return remove(context, "upload_mask:" + groupId + ":" + profileId + ":" + callingType);
    }

    public static boolean setPreviousBoardSelectedData(Context context, String boardId, String boardName) {
        // Both puts go through one editor, and commit applies an editor's changes together, so the
        // id and name are stored as a pair.
        return pref(context).edit().putString("prev_board_id", boardId).putString("prev_board_name", boardName).commit();
    }

    /** The board chosen for previous-year papers; "" before one is chosen. */
    public static String getPreviousBoardId(Context context) {
        // Empty text, not null, until setPreviousBoardSelectedData has run; the name reader
        // behaves the same way.
        return getString(context, "prev_board_id", "");
    }

    public static String getPreviousBoardName(Context context) {
        return getString(context, "prev_board_name", "");
    }

    public static boolean setPreviousYearFirstTime(Context context, Boolean firstTime) {
        // A null firstTime throws while unboxing into putBoolean.
        return putBoolean(context, "prev_year_first_time", firstTime);
    }
}
