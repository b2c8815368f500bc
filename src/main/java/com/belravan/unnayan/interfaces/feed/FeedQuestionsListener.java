/*
 * Callbacks from a feed questions list: create, empty state, item and image taps, and notice that
 * a feed carries a signed image URL.
 */
package com.belravan.unnayan.interfaces.feed;

import android.view.View;
import android.widget.ImageView;

import com.belravan.unnayan.model.feed.Feed;

public interface FeedQuestionsListener extends FeedBaseListener {
    void onNewCreate();

    void onNoFeeds();

    void onItemClick(int position, View view, Feed feed);

    void onImageClick(ImageView imageView, Feed feed, int position);

    void onFeedHasSignedImageUrl(int position, Feed feed);
}
