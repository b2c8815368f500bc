/*
 * Outcomes of a group join attempt: success with the joiner's profile id, failure with user and
 * debug texts, or an Intent to open for the subscribed, paid and showcase cases.
 */
package com.belravan.unnayan.interfaces;

import android.content.Intent;

import com.belravan.unnayan.model.Group;

import org.json.JSONObject;

public interface JoinGroupCallback {
    void onGroupJoined(Group group, String joinerProfileId, JSONObject jsonObject);
    void onGroupJoinFailed(String title, String userMessage, String debugMessage);
    void onAlreadySubscribed(Intent intent, Group group, JSONObject jsonObject);
    void onPaidGroupBuyNeeded(Intent intent);
    void onShowCaseViewNeedsToOpen(Intent intent);
}
