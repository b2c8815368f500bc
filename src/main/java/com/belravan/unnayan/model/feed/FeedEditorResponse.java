package com.belravan.unnayan.model.feed;

import java.util.List;

/**
 * Reply of posting or editing a question or answer: the tags the server attached.
 */
public class FeedEditorResponse {
    private FeedEditorData data;

    public FeedEditorData getData() {
        return data;
    }

    public static class FeedEditorData {
        private List<Tag> tags;

        public List<Tag> getTags() {
            return tags;
        }
    }
}
