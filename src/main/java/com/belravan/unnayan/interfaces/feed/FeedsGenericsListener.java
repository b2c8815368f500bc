/*
 * Combines one link-click callback with three nullable getters through which a feed list asks its
 * host for count text, tags and empty text.
 */
package com.belravan.unnayan.interfaces.feed;

import androidx.annotation.Nullable;

import com.belravan.unnayan.model.feed.Tag;

import java.util.List;

public interface FeedsGenericsListener {
    void onLinkClick(int position, String url);

    @Nullable
    String getNumberCountText();

    @Nullable
    List<Tag> getFeedTags();

    @Nullable
    String getEmptyText();
}
