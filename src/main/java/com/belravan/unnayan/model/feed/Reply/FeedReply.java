package com.belravan.unnayan.model.feed.Reply;

import com.belravan.unnayan.model.feed.FeedAnswer;

/**
 * Reply of posting a comment: the stored discussion (reply).
 */
public class FeedReply {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private FeedAnswer discussion;

        public FeedAnswer getDiscussion() {
            return discussion;
        }
    }
}
