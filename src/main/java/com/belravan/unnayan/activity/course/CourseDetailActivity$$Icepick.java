/*
 * Saves the @State fields of CourseDetailActivity into a Bundle and reads them back through
 * Icepick's Injector.Helper. Each field uses the same key string in save and restore, so renaming
 * a key on only one side makes that field come back with its default value. Both methods chain to
 * the ExoPlayerBaseActivity companion, so the parent's fields travel in the same Bundle.
 */
package com.belravan.unnayan.activity.course;

import android.os.Bundle;

import com.belravan.unnayan.activity.ExoPlayerBaseActivity$$Icepick;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseContent;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CourseDetailActivity$$Icepick<T extends CourseDetailActivity> extends ExoPlayerBaseActivity$$Icepick<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

    /**
     * All reads and writes go through this one shared helper, so save and restore must keep using
     * it with matching key names.
     */
    private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.course.CourseDetailActivity$$Icepick.", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // A null Bundle means a fresh start. Nothing is read, not even by the parent, and the
        // fields keep their initial values, such as isResourcesOpened false and currentPosition 0.
        if (state == null) {
            return;
        }
        target.profileId = H.getString(state, "profileId");
        target.groupId = H.getString(state, "groupId");
        target.course = (Course) H.getParcelable(state, "course");
        target.courseContent = (CourseContent) H.getParcelable(state, "courseContent");
        target.courseToken = H.getString(state, "courseToken");
        target.group = (Group) H.getParcelable(state, "group");
        target.contentId = H.getString(state, "contentId");
        target.mode = H.getInt(state, "mode");
        target.prevMode = H.getInt(state, "prevMode");
        target.appBarDefaultElevation = H.getFloat(state, "appBarDefaultElevation");
        target.mediaUrl = H.getString(state, "mediaUrl");
        target.isResourcesOpened = H.getBoolean(state, "isResourcesOpened");
        target.currentPosition = H.getInt(state, "currentPosition");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        // The parent's fields are written before this class's own fields, and in restore they are
        // read after them; both use the one Bundle.
        super.save(target, state);
        H.putString(state, "profileId", target.profileId);
        H.putString(state, "groupId", target.groupId);
        H.putParcelable(state, "course", target.course);
        H.putParcelable(state, "courseContent", target.courseContent);
        H.putString(state, "courseToken", target.courseToken);
        H.putParcelable(state, "group", target.group);
        H.putString(state, "contentId", target.contentId);
        H.putInt(state, "mode", target.mode);
        H.putInt(state, "prevMode", target.prevMode);
        H.putFloat(state, "appBarDefaultElevation", target.appBarDefaultElevation);
        H.putString(state, "mediaUrl", target.mediaUrl);
        H.putBoolean(state, "isResourcesOpened", target.isResourcesOpened);
        H.putInt(state, "currentPosition", target.currentPosition);
    }
}
