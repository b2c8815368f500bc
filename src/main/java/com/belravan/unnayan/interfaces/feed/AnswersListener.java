/*
 * Callbacks from a feed answers list to its host for voting, bookmarking, options, item and image
 * taps, read-less and loading replies, most given the row position and the FeedAnswer.
 */
package com.belravan.unnayan.interfaces.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravan.unnayan.model.feed.FeedAnswer;

public interface AnswersListener {

    void onAnswerBookmarkClick(int position, View view, FeedAnswer answer);

    /**
     * Carries only a position and a payload object, with no answer, unlike the item callbacks.
     */
    void onNotifyPayload(int position, Object payload);

    void onAnswerUpVoteClick(int position, View view, FeedAnswer answer);

    void onAnswerDownvoteClick(int position, View view, FeedAnswer answer);

    /**
     * Takes the TextView rather than a generic View, and here the position comes second.
     */
    void onAnswerLoadRepliesClick(TextView textView, int position, FeedAnswer answer);

    void onAnswerRemoveBookmarkClick(int position, View view, FeedAnswer answer);

    void onAnswerOptionsClick(int position, View view, FeedAnswer answer);

    void onAnswerItemClick(int position, View view, FeedAnswer answer);

    void onAnswerReadLess(int position);

    void onAnswerImageClick(int position, ImageView imageView, FeedAnswer answer);
}
