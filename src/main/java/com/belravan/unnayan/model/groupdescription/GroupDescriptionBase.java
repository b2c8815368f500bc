package com.belravan.unnayan.model.groupdescription;

/**
 * Reply of the group details change; callers read nothing from it.
 */
public class GroupDescriptionBase {
}
