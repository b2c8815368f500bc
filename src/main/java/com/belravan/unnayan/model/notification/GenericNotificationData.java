/*
 * Read-only holder for a campaign notification payload, parsed by field name: the campaign carries
 * the ids of its target, the group is kept as a parcelable GroupGenericData, and a link or video
 * can come inside campaignData. Nothing is set after parsing, and any nested object is null if its
 * key is missing.
 */
package com.belravan.unnayan.model.notification;

import com.belravan.unnayan.model.video.VideoTopics;

/**
 * Data of a campaign notification: the campaign (what it opens, in which group and plugin), the
 * group, and whether the profile is already a member of it.
 */
public class GenericNotificationData {
    private CampaignEntity campaign;
    private GroupGenericData group;
    /**
     * Primitive, so an absent key reads as false, the same as a non-member.
     */
    private boolean groupMember;

    public CampaignEntity getCampaign() {
        return campaign;
    }

    public GroupGenericData getGroup() {
        return group;
    }

    public boolean isGroupMember() {
        return groupMember;
    }

    public static class CampaignEntity {
        private String id;
        /**
         * The target ids are separate nullable strings, and any of them may be missing from a
         * given reply, so null-check the one you use.
         */
        private String groupId;
        private String groupCode;
        private String pluginId;
        private String courseId;
        private String quizChapterId;
        private String quizTestId;
        private String videoChapterId;
        private String parentName;
        private String dnam;
        private CampaignDataEntity campaignData;

        public String getId() {
            return id;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public String getPluginId() {
            return pluginId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getQuizChapterId() {
            return quizChapterId;
        }

        public String getQuizTestId() {
            return quizTestId;
        }

        public String getVideoChapterId() {
            return videoChapterId;
        }

        public String getParentName() {
            return parentName;
        }

        public String getDnam() {
            return dnam;
        }

        public CampaignDataEntity getCampaignData() {
            return campaignData;
        }
    }

    public static class CampaignDataEntity {
        private String link;
        /**
         * Reuses the parcelable TopicsEntity from VideoTopics, so this object can go straight to
         * code that takes a TopicsEntity.
         */
        private VideoTopics.DataEntity.TopicsEntity videoParcel;

        public String getLink() {
            return link;
        }

        public VideoTopics.DataEntity.TopicsEntity getVideoParcel() {
            return videoParcel;
        }
    }
}
