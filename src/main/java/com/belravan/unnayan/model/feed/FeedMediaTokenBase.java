package com.belravan.unnayan.model.feed;

/**
 * Reply of the media token call: a signed url for a stored file, and the file's name.
 */
public class FeedMediaTokenBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String signedUrl;
        private String fileName;

        public String getSignedUrl() {
            return signedUrl;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
