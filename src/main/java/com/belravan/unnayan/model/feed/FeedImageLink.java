package com.belravan.unnayan.model.feed;

/**
 * An image of a feed item: its link and its kind t (1 is an uploaded image).
 */
public class FeedImageLink {
    private int t;
    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setT(int t) {
        this.t = t;
    }
}
