/*
 * The video topics reply, parsed as data.topics; each TopicsEntity is a parcelable shell whose
 * only content is a TpcEntity with the video's ids, texts and urls. GenericNotificationData reuses
 * TopicsEntity as its videoParcel, so the same shape also arrives from notifications.
 */
package com.belravan.unnayan.model.video;

import com.belravan.unnayan.model.GsonParcelable;

import java.util.List;

/**
 * Reply of the video topics call: the videos (topics) of one chapter.
 */
public class VideoTopics {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<TopicsEntity> topics;

        public List<TopicsEntity> getTopics() {
            return topics;
        }

        /**
         * One video of a chapter.
         */
        public static class TopicsEntity extends GsonParcelable {
            /**
             * CREATOR lets Android rebuild a TopicsEntity from a Parcel; TpcEntity has no CREATOR
             * of its own and is held only as a field here.
             */
            public static final Creator<TopicsEntity> CREATOR = creator(TopicsEntity.class);

            private TpcEntity tpc;

            public TpcEntity getTpc() {
                return tpc;
            }

            public static class TpcEntity {
                private String id;
                private String name;
                private String desc;
                /**
                 * videoUrl and pdfUrl are separate nullable strings; a topic can carry either,
                 * both or neither, so check each before use.
                 */
                private String videoUrl;
                private String pdfUrl;
                private String chapId;
                private String topicName;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getDesc() {
                    return desc;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                public String getPdfUrl() {
                    return pdfUrl;
                }

                public String getChapId() {
                    return chapId;
                }

                public String getTopicName() {
                    return topicName;
                }
            }
        }
    }
}
