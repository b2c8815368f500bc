/*
 * Shows one answer in the feed and turns taps on it into AnswersListener calls. Each handler reads
 * the holder's adapter position and looks the item up in the shared objects list. When that item
 * is a FeedAnswer, the handler passes the position, view and answer to the listener. The upvote
 * and bookmark handlers read the selfUpVotes and selfBookmarks maps, keyed by answer id, to choose
 * between adding and removing. Link taps go to the FeedsGenericsListener instead, and row, image,
 * options and read-less taps arrive through the base holder.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.feed.AnswersListener;
import com.belravan.unnayan.interfaces.feed.FeedsGenericsListener;
import com.belravan.unnayan.model.feed.FeedAnswer;

import java.util.HashMap;
import java.util.List;

public class AnswerViewHolder extends BaseFeedViewHolder {
    /**
     * The same list the adapter displays, indexed by adapter position. Any element type may
     * appear, so each handler checks for a FeedAnswer before casting.
     */
    private final List<Object> objects;
    @BindView(R.id.button_feed_upvote) public TextView buttonUpvote;
    @BindView(R.id.button_bookmark_answer) public ImageButton buttonBookmark;
    @BindView(R.id.textView_answer_readmore) @Nullable public TextView mAnswerReadComments;
    @BindView(R.id.answer_divider_line) public View dividerLine;
    @Nullable private final AnswersListener listener;
    @Nullable
    private FeedsGenericsListener mGenericListener;
    /**
     * These maps are passed in and only read here. The presence of an answer id means the user has
     * already upvoted or bookmarked it, whatever its Boolean value.
     */
    private HashMap<String, Boolean> mSelfUpVotes;
    private HashMap<String, Boolean> mSelfBookmarks;

    public AnswerViewHolder(View view, @Nullable List<Object> objects,
                            HashMap<String, Boolean> selfUpVotes, HashMap<String, Boolean> selfBookmarks,
                            @Nullable AnswersListener listener, @Nullable FeedsGenericsListener genericListener) {
        super(view);
        this.objects = objects;
        this.listener = listener;
        mSelfUpVotes = selfUpVotes;
        mSelfBookmarks = selfBookmarks;
        mGenericListener = genericListener;
    }

    @Optional
    @OnClick(R.id.textView_answer_readmore)
    void onRepliedClicked() {
        int position = getAdapterPosition();
        // A negative position (NO_POSITION) means the holder is not bound to an item, so there is
        // nothing to look up.
        if (position < 0) return;
        Object object = objects.get(position);
        if (FeedAnswer.isThisAnswer(object)) {
            FeedAnswer feedAnswer = (FeedAnswer) object;
            // Replies are requested only while none are loaded, and the button is then disabled so
            // a second tap cannot request them again.
            if (feedAnswer.getCommentsLoaded() == 0) {
                if (listener!=null)
                    listener.onAnswerLoadRepliesClick(mAnswerReadComments, position, feedAnswer);
                if (mAnswerReadComments!=null) mAnswerReadComments.setEnabled(false);
            }
        }
    }

    @OnClick(R.id.button_feed_upvote)
    void onUpvoteClick(View view) {
        int position = getAdapterPosition();
        if (position < 0) return;
        Object object = objects.get(position);
        if (FeedAnswer.isThisAnswer(object)) {
            FeedAnswer feedAnswer = (FeedAnswer) object;
            // An id absent from mSelfUpVotes means no vote yet, so the tap upvotes. A present id,
            // for example true from an earlier vote, turns the tap into a downvote. The button
            // state is left to the listener.
            if (!mSelfUpVotes.containsKey(feedAnswer.getId())) {
                if (listener != null)
                    listener.onAnswerUpVoteClick(getAdapterPosition(), view, feedAnswer);
            } else {
                if (listener != null)
                    listener.onAnswerDownvoteClick(getAdapterPosition(), view, feedAnswer);
            }
        }
    }

    @OnClick(R.id.button_bookmark_answer)
    void onBookmarkClick(View view) {
        // Bookmarking needs the listener, so without one the tap does nothing, not even the visual
        // toggle.
        if (listener == null) return;
        int position = getAdapterPosition();
        if (position < 0) return;
        Object object = objects.get(position);
        if (FeedAnswer.isThisAnswer(object)) {
            FeedAnswer feedAnswer = (FeedAnswer) object;
            if (!mSelfBookmarks.containsKey(feedAnswer.getId())) {
                listener.onAnswerBookmarkClick(getAdapterPosition(), view, feedAnswer);
                // The selected state flips here at once, while mSelfBookmarks itself is never
                // changed by this class.
                buttonBookmark.setSelected(true);
            } else {
                listener.onAnswerRemoveBookmarkClick(getAdapterPosition(), view, feedAnswer);
                buttonBookmark.setSelected(false);
            }
        }
    }

    @Override
    public void openWebPage(int position, String url) {
        if (mGenericListener != null)
            mGenericListener.onLinkClick(position, url);
    }

    /**
     * The base holder calls this only after its NO_POSITION check, so the position can index
     * objects directly.
     */
    @Override
    public void onItemClick() {
        int position = getAdapterPosition();
        Object object = objects.get(position);
        if (FeedAnswer.isThisAnswer(object))
            if (listener != null)
                listener.onAnswerItemClick(position, itemView, (FeedAnswer) object);
    }

    @Override
    public void onImageClick(ImageView imageView) {
        int position = getAdapterPosition();
        Object object = objects.get(position);
        // mFeedImage is passed rather than the imageView argument; the base holder calls this with
        // mFeedImage, so both are the same view there.
        if (FeedAnswer.isThisAnswer(object))
            if (listener != null)
                listener.onAnswerImageClick(position, mFeedImage, (FeedAnswer) object);
    }

    @Override
    public void onReadLessClick() {
        int position = getAdapterPosition();
        if (listener != null)
            listener.onAnswerReadLess(position);
    }

    @Override
    public void onMoreOptionsClick(View view) {
        int position = getAdapterPosition();
        Object object = objects.get(position);
        if (FeedAnswer.isThisAnswer(object))
            if (listener != null)
                listener.onAnswerOptionsClick(position, mButtonOptions, (FeedAnswer) object);
    }

    /**
     * Forwards the payload, for example " (see more)" from the base holder's link handler,
     * together with this holder's current position.
     */
    @Override
    public void notifyAdapter(@Nullable Object payload) {
        if (listener != null)
            listener.onNotifyPayload(getAdapterPosition(), payload);
    }
}
