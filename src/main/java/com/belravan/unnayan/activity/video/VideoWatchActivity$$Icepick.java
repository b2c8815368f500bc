/*
 * Copies VideoWatchActivity's @State fields into an instance-state Bundle and back, storing each
 * field under a key equal to its field name. save writes the superclass's state first and then
 * each field. restore reads each field and then hands over to the superclass. A null bundle leaves
 * every field as it was, matching onCreate, which reads the intent only when its saved state is
 * null.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;

import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// <editor-fold defaultstate="collapsed" desc="Icepick generated VideoWatchActivity$$Icepick. Do not modify!">
public class VideoWatchActivity$$Icepick<T extends VideoWatchActivity> extends Injector.Object<T> {
  /**
   * Nothing is added to this map in this class.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.video.VideoWatchActivity$$Icepick.", BUNDLERS);

  @SuppressWarnings("unchecked")
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    // These keys must match the ones written in save below. Renaming one side alone loses that
    // value after recreation.
    target.topicsEntityList = H.getParcelableArrayList(state, "topicsEntityList");
    // Restoring currentPos makes the activity reopen on the video being watched, not the starting
    // index from the intent.
    target.currentPos = H.getInt(state, "currentPos");
    target.mUserBundle = (VideoRegister) H.getParcelable(state, "mUserBundle");
    target.mProfileId = H.getString(state, "mProfileId");
    target.mPluginId = H.getString(state, "mPluginId");
    target.mGroupId = H.getString(state, "mGroupId");
    target.mGroupCode = H.getString(state, "mGroupCode");
    target.mTopicName = H.getString(state, "mTopicName");
    target.isGroupAlreadyJoined = H.getBoolean(state, "isGroupAlreadyJoined");
    target.mGroupPlugin = (GroupPlugin) H.getParcelable(state, "mGroupPlugin");
    target.isDirectWindowOpen = H.getBoolean(state, "isDirectWindowOpen");
    // Saved and restored like the other fields, keeping its initial -1 unless something assigns
    // it.
    target.mDownloadedFileID = H.getLong(state, "mDownloadedFileID");
    target.genericGroup = (GroupGenericData) H.getParcelable(state, "genericGroup");
    super.restore(target, state);
  }

  @SuppressWarnings("unchecked")
  @Override public void save(T target, Bundle state) {
    // Superclass state is written first here and, in restore, read last.
    super.save(target, state);
    H.putParcelableArrayList(state, "topicsEntityList", target.topicsEntityList);
    H.putInt(state, "currentPos", target.currentPos);
    H.putParcelable(state, "mUserBundle", target.mUserBundle);
    H.putString(state, "mProfileId", target.mProfileId);
    H.putString(state, "mPluginId", target.mPluginId);
    H.putString(state, "mGroupId", target.mGroupId);
    H.putString(state, "mGroupCode", target.mGroupCode);
    H.putString(state, "mTopicName", target.mTopicName);
    H.putBoolean(state, "isGroupAlreadyJoined", target.isGroupAlreadyJoined);
    H.putParcelable(state, "mGroupPlugin", target.mGroupPlugin);
    H.putBoolean(state, "isDirectWindowOpen", target.isDirectWindowOpen);
    H.putLong(state, "mDownloadedFileID", target.mDownloadedFileID);
    H.putParcelable(state, "genericGroup", target.genericGroup);
  }
}
// </editor-fold>
