package com.belravan.unnayan.model.video;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * Reply of the plugin user registration: the plugin-side user (id, service id, identifier), its
 * access token and group id, passed on to the video and quiz screens.
 */
public class VideoRegister extends GsonParcelable {
    public static final Creator<VideoRegister> CREATOR = creator(VideoRegister.class);

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String srvId;
        private String mIdentifier;
        private String accessToken;
        private String gid;

        public String getId() {
            return id;
        }

        public String getSrvId() {
            return srvId;
        }

        public String getmIdentifier() {
            return mIdentifier;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getGid() {
            return gid;
        }
    }
}
