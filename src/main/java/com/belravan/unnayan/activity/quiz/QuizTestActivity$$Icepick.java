package com.belravan.unnayan.activity.quiz;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class QuizTestActivity$$Icepick<T extends QuizTestActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.quiz.QuizTestActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.profileId = H.getString(state, "profileId");
    target.groupId = H.getString(state, "groupId");
    target.pluginId = H.getString(state, "pluginId");
    target.mIdentifier = H.getString(state, "mIdentifier");
    target.isAdmin = H.getBoolean(state, "isAdmin");
    target.category = H.getParcelable(state, "category");
    target.userBundle = H.getParcelable(state, "userBundle");
    target.groupPlugin = H.getParcelable(state, "groupPlugin");
    target.groupCode = H.getString(state, "groupCode");
    target.isGroupMember = H.getBoolean(state, "isGroupMember");
    target.groupGenericData = H.getParcelable(state, "groupGenericData");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "profileId", target.profileId);
    H.putString(state, "groupId", target.groupId);
    H.putString(state, "pluginId", target.pluginId);
    H.putString(state, "mIdentifier", target.mIdentifier);
    H.putBoolean(state, "isAdmin", target.isAdmin);
    H.putParcelable(state, "category", target.category);
    H.putParcelable(state, "userBundle", target.userBundle);
    H.putParcelable(state, "groupPlugin", target.groupPlugin);
    H.putString(state, "groupCode", target.groupCode);
    H.putBoolean(state, "isGroupMember", target.isGroupMember);
    H.putParcelable(state, "groupGenericData", target.groupGenericData);
  }
}
