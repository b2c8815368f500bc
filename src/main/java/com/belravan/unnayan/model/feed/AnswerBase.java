package com.belravan.unnayan.model.feed;

/**
 * Reply of the feed server calls that return a AnswerData.
 */
public class AnswerBase {
    private AnswerData data;

    public AnswerData getData() {
        return data;
    }
}
