package com.belravan.unnayan.eventbus;

/**
 * Event to notify that group list of the user has been updated
 */
public class GroupListUpdated {

    /**
     * Carries no data; subscribers must reload the group list themselves.
     */
    public GroupListUpdated() {
    }
}
