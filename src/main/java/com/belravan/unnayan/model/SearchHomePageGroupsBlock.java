/*
 * Holds a title, a more-URL and a list of SearchHomePageGroupsBlockGroup entries, all set once in
 * the constructor and read only through getters. The list is returned as stored, so callers can
 * still change its contents.
 */
package com.belravan.unnayan.model;

import java.util.ArrayList;

public class SearchHomePageGroupsBlock {
    private String mTitle;
    private String mMoreUrl;
    private ArrayList<SearchHomePageGroupsBlockGroup> mSearchHomePageGroupsBlockGroups;


    public SearchHomePageGroupsBlock(String title, ArrayList<SearchHomePageGroupsBlockGroup> searchHomePageGroupsBlockGroups, String moreUrl) {
        this.mTitle = title;
        this.mSearchHomePageGroupsBlockGroups = searchHomePageGroupsBlockGroups;
        this.mMoreUrl = moreUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMoreUrl() {
        return mMoreUrl;
    }

    public ArrayList<SearchHomePageGroupsBlockGroup> getSearchHomePageGroupsBlockGroups() {
        return mSearchHomePageGroupsBlockGroups;
    }
}
