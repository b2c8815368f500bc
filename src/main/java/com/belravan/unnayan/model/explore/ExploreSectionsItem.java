package com.belravan.unnayan.model.explore;

import java.util.List;

/**
 * A section of the explore screen: its name, link to more (next), layout and items. A copy without data is used as a header row.
 */
public class ExploreSectionsItem {
    private List<ExploreDataItem> data;
    private String name;
    private String next;
    private boolean horizontal;

    public List<ExploreDataItem> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getNext() {
        return next;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
