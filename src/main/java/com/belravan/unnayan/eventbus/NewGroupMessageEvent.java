/*
 * Carries a new group message's content and the sender's picture, keyed by group id, plus two
 * integer codes for the sender's role and membership. All five values come from the constructor
 * and each has a setter, so the object can be changed after it is built.
 */
package com.belravan.unnayan.eventbus;

public class
        NewGroupMessageEvent {
    String mGroupId;
    String mGroupMessageContent;
    String mMessageSenderPicture;
    int mRoleType;    //student or teacher or owner or coord etc
    int mMemberType;    // to tell whether member is group member or subscription member or coowner etc.

    /**
     * Argument order is group id, content, picture, role type, then member type. Both integer
     * codes are stored as given, with no range check.
     */
    public NewGroupMessageEvent(String groupId, String groupMessageContent, String messageSenderPicture, int roleType, int memberType) {
        mGroupId = groupId;
        mGroupMessageContent = groupMessageContent;
        mMessageSenderPicture = messageSenderPicture;
        mRoleType = roleType;
        mMemberType = memberType;
    }

    public String getGroupMessageContent() {
        return mGroupMessageContent;
    }

    public void setGroupMessageContent(String groupMessageContent) {
        mGroupMessageContent = groupMessageContent;
    }

    public String getMessageSenderPicture() {
        return mMessageSenderPicture;
    }

    public void setMessageSenderPicture(String messageSenderPicture) {
        mMessageSenderPicture = messageSenderPicture;
    }

    public int getRoleType() {
        return mRoleType;
    }

    public void setRoleType(int roleType) {
        mRoleType = roleType;
    }

    public int getMemberType() {
        return mMemberType;
    }

    public void setMemberType(int memberType) {
        mMemberType = memberType;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }
}
