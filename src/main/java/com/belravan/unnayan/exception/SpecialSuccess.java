package com.belravan.unnayan.exception;

/**
 * Thrown when an error response's body carries a success payload; holds that JSON text.
 */
public class SpecialSuccess extends Exception {

    private final String json;

    public SpecialSuccess(String json) {
        super(json);
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
