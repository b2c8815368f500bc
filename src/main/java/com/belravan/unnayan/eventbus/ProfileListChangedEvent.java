package com.belravan.unnayan.eventbus;

/**
 *  Event used when a profile has been added, deleted or its details has been updated
 */
public class ProfileListChangedEvent {

    /**
     * Carries no data; subscribers reload the profile list.
     */
    public ProfileListChangedEvent(){}
}
