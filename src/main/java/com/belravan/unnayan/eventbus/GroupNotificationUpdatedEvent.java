package com.belravan.unnayan.eventbus;

/**
 * Event to be posted whenever group data has been notified to change.
 */
public class GroupNotificationUpdatedEvent {
    String mGroupId;

    /**
     * Group id can be reassigned later through the setter after construction.
     */
    public GroupNotificationUpdatedEvent(String groupId) {
        mGroupId = groupId;
    }
    public void setGroupId(String groupId){
        mGroupId=groupId;
    }
    public String getGroupId(){
        return mGroupId;
    }
}
