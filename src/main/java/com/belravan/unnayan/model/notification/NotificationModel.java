/*
 * A push notification payload filled from JSON by field name and exposing only getters; image and
 * feedData are null when the payload omits them.
 */
package com.belravan.unnayan.model.notification;

/**
 * A push notification: sender name, message, optional image, the route it opens and the feed
 * data that identifies it.
 */
public class NotificationModel {
    private String name;
    private String message;
    private String image;
    private String route;
    private FeedDataEntity feedData;

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getRoute() {
        return route;
    }

    public FeedDataEntity getFeedData() {
        return feedData;
    }

    /**
     * Static nested, so it can be built without an enclosing NotificationModel instance.
     */
    public static class FeedDataEntity {
        private String feedNotificationId;
        private String feedDataId;
        /**
         * An int, so a payload without feedType reads as 0; every other feed field is a nullable
         * String.
         */
        private int feedType;
        private String profileId;
        private String groupId;
        private String title;

        public String getFeedNotificationId() {
            return feedNotificationId;
        }

        public String getFeedDataId() {
            return feedDataId;
        }

        public int getFeedType() {
            return feedType;
        }

        public String getProfileId() {
            return profileId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getTitle() {
            return title;
        }
    }
}
