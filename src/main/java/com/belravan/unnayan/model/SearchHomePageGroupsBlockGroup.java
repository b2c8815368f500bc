/*
 * Holds a group's name, image, member total, id and code, all as strings. They are set once in the
 * constructor and read through getters; there are no setters.
 */
package com.belravan.unnayan.model;

public class SearchHomePageGroupsBlockGroup {

    private String mGroupName;
    private String mGroupImg;
    private String mTotalGroupMember;
    private String mGroupId;
    private String mGroupCode;

    /**
     * The assignments below run in a different order from the parameters. Callers must still pass
     * name, image, member total, id and code in that order.
     */
    public SearchHomePageGroupsBlockGroup(String groupName, String groupImg, String totalGroupMember, String groupId, String groupCode) {
        this.mTotalGroupMember = totalGroupMember;
        this.mGroupName = groupName;
        this.mGroupImg = groupImg;
        this.mGroupId = groupId;
        this.mGroupCode = groupCode;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getTotalGroupMember() {
        return mTotalGroupMember;
    }

    public String getGroupImg() {
        return mGroupImg;
    }

    public String getGroupCode() {
        return mGroupCode;
    }

    public String getGroupId() {
        return mGroupId;
    }
}
