package com.belravan.unnayan.model.groups;

/**
 * Reply of the group details call made for a shared link.
 */
public class GroupBase {
    private GroupBaseData data;

    public GroupBaseData getData() {
        return data;
    }
}
