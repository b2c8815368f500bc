/*
 * Base holder for chat rows. It binds the views every message type shares and turns taps on the
 * row, its seen area and the sender name into ChatListener calls. Each callback gets the adapter
 * position and the GroupChat read from the shared SortedList at that position, and only while that
 * position is valid. Subclasses add their own views and handlers, and the same ButterKnife call
 * here binds their fields.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;

public class ChatBaseViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.senderProfileImageView)
    @Nullable
    public ImageView senderProfileImageView;
    @BindView(R.id.senderNameTextView)
    @Nullable
    public TextView senderProfileName;
    @BindView(R.id.roleStrip)
    @Nullable
    public View roleStrip;
    @BindView(R.id.senderProfileAdminBadge)
    @Nullable
    public ImageView adminBadge;
    @BindView(R.id.layout_chat)
    @Nullable
    public LinearLayout chatLayoutForBg;
    @BindView(R.id.seenListLayerLayout)
    public LinearLayout seenLinearLayout;
    @BindView(R.id.sentIconImageView)
    public ImageView sentIconTick;
    @BindView(R.id.timexTextView)
    public TextView seenTextViewLabel;
    @BindView(R.id.viewedIconImageView)
    public ImageView seenEyeImageView;
    @BindView(R.id.viewedStatusTextView)
    public TextView noOfViewsTextView;
    @BindView(R.id.dateTextView)
    public TextView datetextView;
    @BindView(R.id.dateView)
    public LinearLayout dateView;
    @BindView(R.id.imageDateTextView)
    @Nullable
    public TextView imageDateTextView;

    /**
     * Package-private, so subclasses in this package use the same listener and list as this class.
     */
    ChatListener chatListener;
    SortedList<GroupChat> sortedList;

    /**
     * Package-private, so only subclasses or code in this package can create a holder.
     */
    ChatBaseViewHolder(View view, final ChatListener chatListener, final SortedList<GroupChat> sortedList) {
        super(view);

        this.chatListener = chatListener;
        this.sortedList = sortedList;
        // ButterKnife.bind looks up the binding for the runtime class, so a subclass's own fields
        // are bound here too, before its constructor body runs.
        ButterKnife.bind(this, view);

        // Without a listener no click handlers are set at all, and the views keep their default
        // click behaviour.
        if (chatListener == null)
            return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION is the position while the holder is not attached to adapter data; such clicks
                // are ignored, because reading the list there would fail.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    chatListener.onItemClick(getAdapterPosition(), v, sortedList.get(getAdapterPosition()));
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    chatListener.onItemLongClick(getAdapterPosition(), view,
                            sortedList.get(getAdapterPosition()));
                }
                // Returns true even at NO_POSITION, so a long press never falls through to a
                // normal click.
                return true;
            }
        });
        // The seen area and the view count both lead to the same onItemSeenClick callback.
        seenLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    chatListener.onItemSeenClick(getAdapterPosition(), v,
                            sortedList.get(getAdapterPosition()));
                }
            }
        });
        sentIconTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        noOfViewsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    chatListener.onItemSeenClick(getAdapterPosition(), v, sortedList.get(getAdapterPosition()));
                }
            }
        });
        // Only some layouts have the sender name, so it is checked for null before its listener is
        // attached.
        if (senderProfileName != null)
            senderProfileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chatListener.onProfileNameClick(getAdapterPosition(), v, sortedList.get(getAdapterPosition()));
                    }
                }
            });
    }
}
