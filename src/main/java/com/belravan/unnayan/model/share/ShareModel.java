/*
 * A share link reply parcelled through GsonParcelable; share_url is both the field name and the
 * JSON key, and group reuses the group entity of GroupBaseData.
 */
package com.belravan.unnayan.model.share;

import com.belravan.unnayan.model.GsonParcelable;
import com.belravan.unnayan.model.groups.GroupBaseData;

/**
 * A generated share link and the group it joins.
 */
public class ShareModel extends GsonParcelable {
    public static final Creator<ShareModel> CREATOR = creator(ShareModel.class);

    private String share_url;
    private GroupBaseData.GroupEntity group;

    public String getShare_url() {
        return share_url;
    }

    public GroupBaseData.GroupEntity getGroup() {
        return group;
    }
}
