package com.belravan.unnayan.model;

/**
 * A row of the simple group chat list: thumbnail, title, sender name, message, time and pending count.
 */
public class GroupChatItem {
    private String messageTime;
    private String name;
    private Integer notificationCount;
    private String rightCorner;
    private String thumbnail;
    private String title;

    public String getMessageTime() {
        return messageTime;
    }

    public String getName() {
        return name;
    }

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public String getRightCorner() {
        return rightCorner;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }
}
