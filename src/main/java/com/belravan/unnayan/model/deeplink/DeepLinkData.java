package com.belravan.unnayan.model.deeplink;

import com.belravan.unnayan.model.GsonParcelable;
import com.belravan.unnayan.model.groups.GroupBaseData;

/**
 * A parsed app link: its type (1 and 2 point at a group, 3 to 7 at content inside a group's
 * plugins), the id it carries and the full link. The group details fetched for it are attached
 * later as groupBaseData.
 */
public class DeepLinkData extends GsonParcelable {
    public static final Creator<DeepLinkData> CREATOR = creator(DeepLinkData.class);

    private int type;
    private String dataId;
    private String baseLink;
    private GroupBaseData groupBaseData;

    public DeepLinkData(int type, String dataId, String baseLink) {
        this.type = type;
        this.dataId = dataId;
        this.baseLink = baseLink;
    }

    public int getType() {
        return type;
    }

    public String getDataId() {
        return dataId;
    }

    public String getBaseLink() {
        return baseLink;
    }

    public GroupBaseData getGroupBaseData() {
        return groupBaseData;
    }

    public void setGroupBaseData(GroupBaseData groupBaseData) {
        this.groupBaseData = groupBaseData;
    }
}
