/*
 * View holder for a chat row that shows a single text view and registers no click handlers of its
 * own.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;

public class ChatNotificationViewHolder extends ChatBaseViewHolder {


    @BindView(R.id.textChatTextView) public TextView textChatTextView;


    /**
     * The listener and list are only passed on to the base class.
     */
    public ChatNotificationViewHolder(View itemView, ChatListener chatListener, SortedList<GroupChat> sortedList) {
        super(itemView, chatListener, sortedList);
    }
}
