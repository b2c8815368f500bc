package com.belravan.unnayan.model.groups;

import com.belravan.unnayan.model.deeplink.ShareData;
import com.google.gson.annotations.SerializedName;

/**
 * Details behind a shared link: the group, the plugin and item (id and name) the link points at,
 * and the shared item itself.
 */
public class GroupBaseData {
    @SerializedName("Group")
    private GroupEntity group;
    private String pluginId;
    @SerializedName("data_id")
    private String dataId;
    @SerializedName("data_name")
    private String dataName;
    private ShareData shareData;
    @SerializedName("ispaid")
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }

    public GroupEntity getGroup() {
        return group;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataName() {
        return dataName;
    }

    public ShareData getShareData() {
        return shareData;
    }

    /**
     * A group as the share and group-details replies describe it.
     */
    public static class GroupEntity {
        private String _id;
        private String name;
        private String code;
        private String desc;
        private String gpic;

        public String getGpic() {
            return gpic;
        }

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
