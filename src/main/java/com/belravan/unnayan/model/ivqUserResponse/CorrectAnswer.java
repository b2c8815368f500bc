package com.belravan.unnayan.model.ivqUserResponse;

/**
 * A correct answer of an in-video question (an option id or the answer text) with its
 * explanation.
 */
public class CorrectAnswer {
    private String text;
    private String explanation;

    public String getText() {
        return text;
    }

    public String getExplanation() {
        return explanation;
    }
}
