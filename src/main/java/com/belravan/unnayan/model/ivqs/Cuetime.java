package com.belravan.unnayan.model.ivqs;

/**
 * A point of a lecture video, in whole seconds, at which an in-video question is asked.
 */
public class Cuetime {
    private int cueTime;

    public int getCueTime() {
        return cueTime;
    }
}
