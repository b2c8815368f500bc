/*
 * Callbacks from a feed list to its host for taps, follow and unfollow, options, image taps,
 * read-less, create and the empty state.
 */
package com.belravan.unnayan.interfaces.feed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.belravan.unnayan.model.feed.Feed;

public interface FeedsListener {
    void onNoFeeds();

    /**
     * sharedElements may be null; when present it maps names to views that the host can use for a
     * shared-element transition.
     */
    void onItemClick(int position, View view, Feed feed, @Nullable ArrayMap<String, View> sharedElements);

    void onNotifyPayload(int position, Object payload);

    void onFeedFollow(int position, View view, Feed feed);

    void onFeedOptionsClick(int position, View view, Feed feed);

    void onFeedUnFollow(int position, View view, Feed feed);

    void onNewCreate();

    void onFeedReadLessClicked(int position, Feed feed);

    void onFeedImageClick(int position, View view, ImageView imageView, Feed feed);
}
