/*
 * Callbacks from a list of replies under a FeedAnswer: adding a reply, hiding, loading more,
 * options, image taps and read-less, all keyed by row position.
 */
package com.belravan.unnayan.interfaces.feed;

import android.view.View;
import android.widget.ImageView;

import com.belravan.unnayan.model.feed.FeedAnswer;

public interface CommentsListener {
    /**
     * Gets only the position, with no view or answer.
     */
    void onRepliesReadLess(int position);

    void onNotifyPayload(int position, Object payload);

    void onAddReplyClick(int position, View view, FeedAnswer answer);

    void onHideRepliesClick(int position, View view, FeedAnswer answer);

    void onLoadMoreRepliesClick(int position, View view, FeedAnswer answer);

    void onRepliesOptionsClick(int position, View view, FeedAnswer answer);

    void onRepliesImageClick(int position, ImageView imageView, FeedAnswer answer);
}
