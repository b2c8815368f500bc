package com.belravan.unnayan.model.ivqs;

import java.util.List;

/**
 * An in-video question: its id, text, type (2 is a free-text answer, others pick options) and
 * options.
 */
public class Que {
    private String id;
    private String text;
    private int type;
    private List<Option> options;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public List<Option> getOptions() {
        return options;
    }
}
