/*
 * Resolves a profile's stored groups and group plugins, and turns a group's shared content into
 * Intents for the matching screens: video chapters, quiz categories, single quizzes or videos,
 * plugin homes and courses. The lookups read the group array that SharedPref parses for a profile
 * and match on id or code. The plugin search reuses GroupChatActivityNew's parsers on a JSON
 * string. Each intent builder copies ids and names from a GroupBaseData or a shared topic into the
 * entity the target activity's factory expects, and returns the Intent without starting it.
 * Builders that need attached share data return null when it is absent.
 */
package com.belravan.unnayan.helper.group;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.activity.quiz.QuizHomeActivity;
import com.belravan.unnayan.activity.quiz.QuizTestActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewFragment;
import com.belravan.unnayan.activity.video.VideoListActivity;
import com.belravan.unnayan.activity.video.VideoTopicListActivity;
import com.belravan.unnayan.activity.video.VideoWatchActivity;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.ShareData;
import com.belravan.unnayan.model.groups.GroupBaseData;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.ChapterEntity;
import com.belravan.unnayan.model.video.Tutorials;
import com.belravan.unnayan.model.video.VideoTopics;

import java.util.ArrayList;

public final class GroupHelper {

    /**
     * Only static methods live here, and the private constructor keeps the class from being
     * instantiated.
     */
    private GroupHelper() {
    }

    /**
     * Scans the profile's stored groups in order and returns the first whose id equals groupId.
     * Returns null when nothing is stored for the profile or no id matches.
     */
    @Nullable
    public static Group checkIfGroupIsAlreadyJoined(Context context, String groupId, String profileId) {
        Group[] groups = SharedPref.getParsedGroupsOnly(context, profileId);

        if (groups != null) {
            for (Group group : groups) {

                if (group.getId().equals(groupId)) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as checkIfGroupIsAlreadyJoined, but compares each stored code with groupCode. The
     * first match wins, and null is returned otherwise.
     */
    @Nullable
    public static Group checkIfGroupCodeIsAlreadyJoined(Context context, String groupCode, String profileId) {
        Group[] groups = SharedPref.getParsedGroupsOnly(context, profileId);

        if (groups != null) {
            for (Group group : groups) {

                if (group.getCode().equals(groupCode)) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Finds the plugin with id pluginId in a group's plugin JSON. It throws a checked Exception in
     * three cases: the GPL section does not parse, no plugin list results, or no id matches. The
     * loop does not stop at a match, so if two plugins share the id the last one is returned.
     */
    public static GroupPlugin searchGroupPlugin(String pluginJson, String profileId, String groupId, String pluginId) throws Exception {

        // The GPL parse serves only as a check; its result is discarded and the plugin list is
        // parsed separately below.
        if (GroupChatActivityNew.parseGPLData(pluginJson) == null) {
            throw new Exception("GPL data is null");
        }

        ArrayList<GroupPlugin> groupPlugins = GroupChatActivityNew.parsePluginListJSON(profileId, groupId, pluginJson);

        if (groupPlugins == null) {
            throw new Exception("No group plugin is available");
        }

        GroupPlugin groupPlugin = null;

        for (GroupPlugin plugin : groupPlugins) {
            if (plugin.getId().equals(pluginId)) {
                groupPlugin = plugin;
            }
        }

        if (groupPlugin == null) {
            throw new Exception("Could not find group plugin");
        }

        return groupPlugin;
    }


    /**
     * Builds a chapter-screen intent from a video topic picked for sharing, taking the chapter id
     * from the topic. A null topic name falls back to the fixed title "Example Videos". For
     * example, a topic with chapId "c1" and no name opens chapter c1 titled Example Videos.
     */
    public static Intent getSubIntentForVideoChapter(Context context, VideoTopics.DataEntity.TopicsEntity dataToShare, Group group, String profileId, String pluginId) {
        Tutorials.DataEntity.ItemsEntity itemToPass = new Tutorials.DataEntity.ItemsEntity();
        // setSt(1) is set on every chapter item built here and in the notification builder, so the
        // topic list gets the same value from both paths.
        itemToPass.setSt(1);

        ChapterEntity chapterEntity = new ChapterEntity();
        chapterEntity.setId(dataToShare.getTpc().getChapId());
        chapterEntity.setName(dataToShare.getTpc().getTopicName() == null ? "Example Videos" : dataToShare.getTpc().getTopicName());
        itemToPass.setChapter(chapterEntity);

        return VideoTopicListActivity.newInstance(context, profileId, group.getId(), pluginId, itemToPass, group.getCode(), true, true);
    }


    /**
     * Same as the shared-topic variant, but takes chapter id, name and plugin id straight from
     * GroupBaseData with no fallback name, so a null data name is passed on unchanged.
     */
    public static Intent getIntentForVideoChapter(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        Tutorials.DataEntity.ItemsEntity itemToPass = new Tutorials.DataEntity.ItemsEntity();
        itemToPass.setSt(1);

        ChapterEntity chapterEntity = new ChapterEntity();
        chapterEntity.setId(groupBaseData.getDataId());
        chapterEntity.setName(groupBaseData.getDataName());
        itemToPass.setChapter(chapterEntity);

        return VideoTopicListActivity.newInstance(context, profileId, group.getId(), groupBaseData.getPluginId(), itemToPass, group.getCode(), true, true);
    }

    /**
     * Wraps the base data as a quiz category and opens its test list. The group's id, code, name
     * and stored picture URL are bundled into a GroupGenericData for the test screen.
     */
    public static Intent getIntentForQuizChapter(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        QuizCategoryEntity entity = new QuizCategoryEntity();
        entity.setId(groupBaseData.getDataId());
        entity.setName(groupBaseData.getDataName());
        entity.setPluginId(groupBaseData.getPluginId());

        String gIcon = SharedPref.getGroupPictureUrl(context, group.getId());
        GroupGenericData groupData = new GroupGenericData(group.getId(), group.getCode(), group.getName(), gIcon);
        return QuizTestActivity.newInstance(context, profileId, group.getId(), groupBaseData.getPluginId(), entity, group.getCode(), true, groupData);
    }

    /**
     * Opens the test list for the category of a quiz carried in share data. Returns null when
     * there is no share data, no quiz, or the quiz has no category name.
     */
    @Nullable
    public static Intent getSubIntentForQuizChapter(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        ShareData shareData = groupBaseData.getShareData();

        if (shareData == null) {
            return null;
        }

        QuizTest.TestDataEntity.TestsEntity quiz = shareData.getQuiz();

        if (quiz == null || quiz.getCategoryName() == null)
            return null;

        QuizCategoryEntity entity = new QuizCategoryEntity();
        entity.setId(quiz.getCatgId());
        entity.setName(quiz.getCategoryName());
        entity.setPluginId(groupBaseData.getPluginId());

        String gIcon = SharedPref.getGroupPictureUrl(context, group.getId());
        GroupGenericData groupData = new GroupGenericData(group.getId(), group.getCode(), group.getName(), gIcon);
        return QuizTestActivity.newInstance(context, profileId, group.getId(), groupBaseData.getPluginId(), entity, group.getCode(), true, groupData);
    }

    /**
     * Opens the quiz home for the plugin through plain extras, using the same keys as the
     * notification path's quiz home intent. GroupBaseData is read only for its plugin id.
     */
    @Nullable
    public static Intent getIntentForQuizPlugin(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        Intent intent = new Intent(context, QuizHomeActivity.class);
        intent.putExtra("profile_id", profileId);
        intent.putExtra("group_id", group.getId());
        intent.putExtra("plugin_id", groupBaseData.getPluginId());
        return intent;
    }

    /**
     * Plays one shared video: the share data's video is the only list entry, and position 0
     * selects it. Returns null when share data or its video is missing. The group id and code
     * extras come from the group stored inside groupBaseData; the group parameter is not read.
     */
    @Nullable
    public static Intent getIntentForSpecificVideo(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        ArrayList<VideoTopics.DataEntity.TopicsEntity> list = new ArrayList<>();


        ShareData shareData = groupBaseData.getShareData();

        if (shareData == null) {
            return null;
        }

        VideoTopics.DataEntity.TopicsEntity video = shareData.getVideo();

        if (video == null)
            return null;

        list.add(video);

        Intent intent = new Intent(context, VideoWatchActivity.class);
        intent.putParcelableArrayListExtra("KEY_VIDEOS_PARCEL", list);
        intent.putExtra("KEY_VIDEOS_CURRENT_POS", 0);
        intent.putExtra("profile_id", profileId);
        intent.putExtra("key_is_direct", true);
        intent.putExtra("group_id", groupBaseData.getGroup().get_id());
        intent.putExtra("GROUP_CODE", groupBaseData.getGroup().getCode());
        intent.putExtra("plugin_id", groupBaseData.getPluginId());
        return intent;
    }

    @Nullable
    public static Intent getIntentForVideoPlugin(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        return VideoListActivity.newInstance(context, profileId, group.getId(), groupBaseData.getPluginId());
    }

    /**
     * Builds a test entity from the base data's id and name. When share data holds a quiz, its
     * category id and name are copied as well; otherwise the entity has no category.
     */
    public static Intent getIntentForSpecificQuiz(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        QuizTest.TestDataEntity.TestsEntity entity = new QuizTest.TestDataEntity.TestsEntity();
        entity.setId(groupBaseData.getDataId());
        entity.setName(groupBaseData.getDataName());
        if (groupBaseData.getShareData() != null && groupBaseData.getShareData().getQuiz() != null) {
            entity.setCatgId(groupBaseData.getShareData().getQuiz().getCatgId());
            entity.setCategoryName(groupBaseData.getShareData().getQuiz().getCategoryName());
        }

        // MODE_TEST is passed unchanged to QuizWebViewActivity, and the same literal is used for the
        // specific-quiz intent built from a notification.
        return QuizWebViewActivity.newInstanceForCourse(context, profileId, group.getId(), groupBaseData.getPluginId(), QuizWebViewFragment.MODE_TEST, entity);
    }

    /**
     * A course opens the group chat for the group, and the base data is not read.
     */
    public static Intent getIntentForCourse(Context context, GroupBaseData groupBaseData, Group group, String profileId) {
        return GroupChatActivityNew.getIntent(context, profileId, group);
    }

}
