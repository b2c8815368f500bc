package com.belravan.unnayan.model.ivqs;

/**
 * One answer option of an in-video question.
 */
public class Option {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
