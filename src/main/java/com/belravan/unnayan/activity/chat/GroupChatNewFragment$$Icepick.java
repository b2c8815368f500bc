/*
 * Saves ten fields of a GroupChatNewFragment into a Bundle and restores them from it, going
 * through the Icepick helper for each key and value type. save() writes the superclass's state
 * first, then each field under its own name; restore() reads the same keys and then hands off to
 * the superclass. Keys and types in save() and restore() must match pair by pair, or a restored
 * field receives the wrong value.
 */
package com.belravan.unnayan.activity.chat;

import android.os.Bundle;

import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.share.ShareReceivedData;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class GroupChatNewFragment$$Icepick<T extends GroupChatNewFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * Every key is prefixed with this class's full name plus a dot, so these entries do not clash
   * with other keys in the same Bundle; the bundler map is empty here.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.chat.GroupChatNewFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so the fields keep their current values and the
    // superclass restore is skipped too.
    if (state == null) return;
    target.group = H.getParcelable(state, "group");
    target.profile = H.getParcelable(state, "profile");
    target.mActiveAccountId = H.getString(state, "mActiveAccountId");
    target.mActiveProfileName = H.getString(state, "mActiveProfileName");
    target.mActiveProfilePicUrl = H.getString(state, "mActiveProfilePicUrl");
    target.mCurrentMemberType = H.getInt(state, "mCurrentMemberType");
    target.mIsMute = H.getBoolean(state, "mIsMute");
    target.messageCount = H.getInt(state, "messageCount");
    target.mShareDataExtra = H.getParcelable(state, "mShareDataExtra");
    target.mShowCreatedPopup = H.getBoolean(state, "mShowCreatedPopup");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "group", target.group);
    H.putParcelable(state, "profile", target.profile);
    H.putString(state, "mActiveAccountId", target.mActiveAccountId);
    H.putString(state, "mActiveProfileName", target.mActiveProfileName);
    H.putString(state, "mActiveProfilePicUrl", target.mActiveProfilePicUrl);
    H.putInt(state, "mCurrentMemberType", target.mCurrentMemberType);
    H.putBoolean(state, "mIsMute", target.mIsMute);
    H.putInt(state, "messageCount", target.messageCount);
    H.putParcelable(state, "mShareDataExtra", target.mShareDataExtra);
    H.putBoolean(state, "mShowCreatedPopup", target.mShowCreatedPopup);
  }
}
