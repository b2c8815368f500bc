/*
 * Turns taps on one feed row into callbacks on an optional FeedsListener or FeedsGenericsListener.
 * Each handler looks up the tapped element by the holder's adapter position in the shared objects
 * list and acts only when that element is a Feed; other element types are ignored. The follow
 * state comes from the shared mSelfFollows map, keyed by feed id. When the matching listener is
 * null, the tap does nothing.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.feed.FeedsGenericsListener;
import com.belravan.unnayan.interfaces.feed.FeedsListener;
import com.belravan.unnayan.model.feed.Feed;

import java.util.HashMap;
import java.util.List;

public class FeedGenericViewHolder extends BaseFeedViewHolder {

    /**
     * Indexed directly by getAdapterPosition(), so it must hold the same items, in the same order,
     * as the adapter; a shorter list makes get() throw IndexOutOfBoundsException.
     */
    final private List<Object> objects;
    @Nullable
    final private FeedsListener mFeedsListener;
    @Nullable
    private FeedsGenericsListener mGenericListener;
    @BindView(R.id.all_answers_from_question)
    @Nullable
    public
    TextView textViewAnswers;
    @BindView(R.id.follow_feed_question)
    public TextView followFeed;
    /**
     * Only the presence of a key is checked here; the Boolean values are never read.
     */
    private HashMap<String, Boolean> mSelfFollows;

    /**
     * The list and map are kept by reference, so later changes the caller makes to them are seen
     * on the next tap.
     */
    public FeedGenericViewHolder(View itemView,
                                 @NonNull final List<Object> objects,
                                 HashMap<String, Boolean> mSelfFollows,
                                 @Nullable FeedsListener mFeedsListener,
                                 @Nullable FeedsGenericsListener mGenericsListener
    ) {

        super(itemView);
        this.mFeedsListener = mFeedsListener;
        this.objects = objects;
        this.mSelfFollows = mSelfFollows;
        mGenericListener = mGenericsListener;

    }

    @OnClick(R.id.follow_feed_question)
    public void onFollowClick() {
        // A click while the item is being removed or rebound has no adapter position and is ignored.
        final int position = getAdapterPosition();
        if (position < 0)
            return;

        final Object object = objects.get(position);
        if (object instanceof Feed) {
            Feed feed = (Feed) object;
            // A feed whose id is a key in mSelfFollows counts as followed, so the click asks to
            // unfollow; any other feed asks to follow.
            if (!mSelfFollows.containsKey(feed.getId())) {
                if (mFeedsListener != null)
                    mFeedsListener.onFeedFollow(getAdapterPosition(),followFeed,feed);
            } else {
                if (mFeedsListener != null)
                    mFeedsListener.onFeedUnFollow(getAdapterPosition(),followFeed,feed);
            }


            // Both the follow and the unfollow branch reach this line, but only for a Feed
            // element.
            followFeed.setSelected(true);
        }

    }


    /**
     * Forwards position and url unchanged; without a generic listener the link tap is dropped.
     */
    @Override
    public void openWebPage(int position, String url) {
        if (mGenericListener != null)
            mGenericListener.onLinkClick(position, url);
    }

    @Override
    public void onItemClick() {
        int adapterPosition = getAdapterPosition();
        // Unlike onFollowClick there is no negative-position check before get(), so a tap with no
        // adapter position passes -1 to the list.
        final Object object = objects.get(adapterPosition);
        if (object instanceof Feed) {
            Feed feed = (Feed) object;
            if (mFeedsListener != null) {

                // The map is built only when a listener exists to receive it.
                ArrayMap<String, View> sharedViews = createSharedViewsMap(feed);
                mFeedsListener.onItemClick(getAdapterPosition(),itemView, feed, sharedViews);
            }

        }
    }

    /**
     * Maps fixed string keys to this row's views. The profile image, name, date and follow views
     * are always present. Text is added only when the feed has non-null text, and the image only
     * when the image list is non-null and non-empty. For example, a feed with text and an empty
     * image list gives five entries.
     */
    @NonNull
    private ArrayMap<String, View> createSharedViewsMap(Feed feed) {

        final ArrayMap<String, View> sharedViews = new ArrayMap<>();
        sharedViews.put("feed_profile_image", mProfileImageView);
        sharedViews.put("feed_profile_name", mName);
        sharedViews.put("feed_profile_time", mDate);
        sharedViews.put("feed_follow", followFeed);
        if (feed.getText() != null)
            sharedViews.put("feed_text", mFeedText);
        if (feed.getImage() != null && feed.getImage().size() > 0)
            sharedViews.put("feed_image", mFeedImage);
        return sharedViews;
    }

    @Override
    public void onImageClick(ImageView imageView) {
        int adapterPosition = getAdapterPosition();
        final Object object = objects.get(adapterPosition);
        if (object instanceof Feed) {
            Feed feed = (Feed) object;
            if (mFeedsListener != null)
                mFeedsListener.onFeedImageClick(getAdapterPosition(),itemView, imageView, feed);
        }
    }

    @Override
    public void onReadLessClick() {
        int adapterPosition = getAdapterPosition();
        // Taps with no adapter position (-1) are ignored before the list lookup.
        if (adapterPosition < 0)
            return;
        final Object object = objects.get(adapterPosition);
        if (object instanceof Feed) {
            Feed feed = (Feed) object;
            if (mFeedsListener != null)
                mFeedsListener.onFeedReadLessClicked(getAdapterPosition(), feed);

        }
    }

    @Override
    public void onMoreOptionsClick(View view) {
        int adapterPosition = getAdapterPosition();
        final Object object = objects.get(adapterPosition);
        if (object instanceof Feed) {
            Feed feed = (Feed) object;
            if (mFeedsListener != null)
                mFeedsListener.onFeedOptionsClick(getAdapterPosition(), mButtonOptions, feed);

        }

    }

    @Override
    public void notifyAdapter(@Nullable Object object) {
        // No position check here, so the listener may receive RecyclerView.NO_POSITION (-1) along
        // with the payload.
        if (mFeedsListener != null)
            mFeedsListener.onNotifyPayload(getAdapterPosition(), object);
    }

}
