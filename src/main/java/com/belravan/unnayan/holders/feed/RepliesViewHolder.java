/*
 * Handles taps on a reply row: hide replies, load more, open the reply box, image, long press and
 * options. Each is forwarded to an optional CommentsListener with the adapter position and the
 * element at that position in the shared objects list. Except for onItemClick and openWebPage,
 * every handler first returns when checkInValidPosition() is true. Handlers that pass an element
 * call the listener only when FeedAnswer.isThisReply accepts it. Link taps go to the
 * FeedsGenericsListener instead.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.feed.CommentsListener;
import com.belravan.unnayan.interfaces.feed.FeedsGenericsListener;
import com.belravan.unnayan.model.feed.FeedAnswer;

import java.util.List;

public class RepliesViewHolder extends BaseFeedViewHolder {

    /**
     * Indexed by adapter position, so it must match the adapter's items one for one.
     */
    @NonNull
    private final List<Object> objects;
    @BindView(R.id.reply_edit_box)
    public TextView textViewReplyEditBox;
    @BindView(R.id.text_hide_replies)
    public TextView textViewHideReplies;
    @BindView(R.id.text_load_more_replies)
    public TextView textViewLoadMoreReplies;
    @Nullable
    private final CommentsListener listener;
    @BindView(R.id.imageView_profile_add_reply)
    public ImageView textViewReplyProfile;
    @BindView(R.id.add_reply_container)
    public LinearLayout addReplyContainer;
    @Nullable
    private FeedsGenericsListener mGenericListener;

    public RepliesViewHolder(View itemView,
                             @NonNull List<Object> objects,
                             @Nullable CommentsListener listener,
                             @Nullable FeedsGenericsListener genericsListener) {

        super(itemView);
        this.objects = objects;
        this.listener = listener;
        mGenericListener = genericsListener;
        // Returning true consumes the long press whenever the position is valid, even if the
        // element is not a reply or no listener is set. Returning false on an invalid position
        // leaves the event unconsumed.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p1) {
                if (checkInValidPosition()) return false;
                final int adapterPosition = getAdapterPosition();
                final Object feedObject = objects.get(adapterPosition);
                // The cast to FeedAnswer is reached only when isThisReply accepts the element.
                if (FeedAnswer.isThisReply(feedObject)) {
                    if (listener != null)
                        listener.onRepliesOptionsClick(adapterPosition, mButtonOptions, (FeedAnswer) feedObject);
                }
                return true;
            }



        });
    }

    @OnClick(R.id.text_hide_replies)
    void onHideRepliesClick() {
        if (checkInValidPosition()) return;
        final int adapterPosition = getAdapterPosition();
        final Object feedObject = objects.get(adapterPosition);
        if (FeedAnswer.isThisReply(feedObject)) {
            if (listener != null)
                listener.onHideRepliesClick(adapterPosition, mFeedImage , (FeedAnswer) feedObject);

        }
    }

    @OnClick(R.id.text_load_more_replies)
    void onLoadMoreRepliesClick() {
        if (checkInValidPosition()) return;
        final int adapterPosition = getAdapterPosition();
        final Object feedObject = objects.get(adapterPosition);
        if (FeedAnswer.isThisReply(feedObject)) {
            if (listener != null)
                listener.onLoadMoreRepliesClick(adapterPosition, mFeedImage ,(FeedAnswer) feedObject);

        }

    }

    @OnClick(R.id.reply_edit_box)
    void onReplyClick() {
        if (checkInValidPosition()) return;
        final int adapterPosition = getAdapterPosition();
        final Object feedObject = objects.get(adapterPosition);
        if (FeedAnswer.isThisReply(feedObject)) {
            if (listener != null)
                listener.onAddReplyClick(adapterPosition, mFeedImage ,(FeedAnswer) feedObject);

        }

    }

    /**
     * Row taps do nothing here; only the bound subviews and the long press react.
     */
    @Override
    public void onItemClick() {

    }

    @Override
    public void openWebPage(int position, String url) {
        if (mGenericListener != null)
            mGenericListener.onLinkClick(position, url);
    }

    /**
     * The feedImage argument is ignored; mFeedImage is what the listener gets.
     */
    @Override
    public void onImageClick( ImageView feedImage) {
        if (checkInValidPosition()) return;
        final int adapterPosition = getAdapterPosition();
        final Object feedObject = objects.get(adapterPosition);
        if (FeedAnswer.isThisReply(feedObject)) {
            if (listener != null)
                listener.onRepliesImageClick(adapterPosition, mFeedImage ,(FeedAnswer) feedObject);

        }
    }

    @Override
    public void onReadLessClick() {
        if (checkInValidPosition()) return;
        final int adapterPosition = getAdapterPosition();
            // The element type is not checked here; only the position is forwarded.
            if (listener != null)
                listener.onRepliesReadLess(adapterPosition);

    }

    @Override
    public void onMoreOptionsClick(View view) {
        if (checkInValidPosition()) return;
        final int adapterPosition = getAdapterPosition();
        final Object feedObject = objects.get(adapterPosition);
        if (FeedAnswer.isThisReply(feedObject)) {
            if (listener != null)
                listener.onRepliesOptionsClick(adapterPosition, mButtonOptions ,(FeedAnswer) feedObject);

        }
    }

    @Override
    public void notifyAdapter(@Nullable Object object) {
        // Skips the payload when the holder has no valid position.
        if (checkInValidPosition()) return;
        if (listener != null)
            listener.onNotifyPayload(getAdapterPosition(),object);
    }
}
