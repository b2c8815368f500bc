/*
 * Renders group chat summaries in a RecyclerView. Each row shows a thumbnail passed through
 * CircleTransform, the group title, a two-tone sender and preview line, the last message time and
 * an unread count. When the count is zero the badge is hidden and the time is greyed. Otherwise
 * the badge shows and the time takes the notification colour. The list is held by reference, so
 * callers that change it must notify the adapter themselves.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.CircleTransform;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.GroupChatItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.ViewHolder> {

    Context ctx;
    private LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy, and every bind and the item count read it directly.
     */
    List<GroupChatItem> groupItemList;

    public GroupChatAdapter(Context ctx, List<GroupChatItem> groupItemList) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.groupItemList = groupItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.group_chat_adapter_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        GroupChatItem groupModel = groupItemList.get(position);
        // The width comes from an integer resource, and a height of 0 keeps the aspect ratio.
        // noPlaceholder leaves a recycled row's previous image in place until the new one loads.
        Picasso.with(ctx).load(groupModel.getThumbnail())
                .transform(new CircleTransform())
                .resize(ctx.getResources().getInteger( R.integer.group_adapter_profile_pic), 0)
                .noPlaceholder().into(holder.imgThumbnail);
        holder.tvTitle.setText(groupModel.getTitle());
        // The two parts are wrapped in different grey font tags and joined with no separator, and
        // Html.fromHtml then parses them into styled text.
        String name = "<font color='#696969'>" + groupModel.getName() + "</font>";
        String rightCorner = "<font color='#808080'>" + groupModel.getRightCorner() + "</font>";
        holder.tvMessage.setText(Html.fromHtml(name + rightCorner));
        holder.tvtime.setText(groupModel.getMessageTime());
        holder.tvNotificationCount.setText(String.valueOf(groupModel.getNotificationCount()));

        // The count is boxed, so equals(0) compares against an Integer. A null count throws here,
        // after the count text set above has already shown "null".
        if(groupModel.getNotificationCount().equals(0))
        {
            // With no unread messages the time is greyed and the badge is set to GONE rather than
            // INVISIBLE, so it takes no space in the row.
            holder.tvtime.setTextColor(ctx.getResources().getColor(R.color.terms));
            Log.v("notification", "notification" + groupModel.getNotificationCount());
            holder.tvNotificationCount.setVisibility(View.GONE);
        }
        else
        {
            holder.tvtime.setTextColor(ctx.getResources().getColor(R.color.notificationIconColor));
            Log.v("notification", "notification" + groupModel.getNotificationCount());
            holder.tvNotificationCount.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return groupItemList.size();
    }

    /**
     * Looks up the five row views once per inflated layout, so binding does no view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ImageView imgThumbnail;
        public TextView tvMessage;
        public TextView tvtime;
        public TextView tvNotificationCount;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.avatarImageView);
            tvTitle = (TextView) itemView.findViewById(R.id.titleTextView);
            tvMessage = (TextView) itemView.findViewById(R.id.messagePreviewTextView);
            tvtime = (TextView) itemView.findViewById(R.id.messageTimePreviewTextView);
            tvNotificationCount = (TextView) itemView.findViewById(R.id.notificationCountTextView);
        }
    }
}
