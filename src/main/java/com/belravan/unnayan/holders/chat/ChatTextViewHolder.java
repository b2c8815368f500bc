/*
 * View holder for a text message row. It can turn a marker inside the message into a tappable link
 * and passes clicks to the shared ChatListener. addClickablePartTextViewResizable reads the text
 * already shown and styles the first occurrence of a marker as a link that reports read-more,
 * read-less or item clicks. It also makes the text before the marker pass taps on to the whole
 * row. The constructor installs listeners on the open-link button and the message text. These act
 * only when the row still has an adapter position and, for the text, only when its chat has a
 * remote media path.
 */
package com.belravan.unnayan.holders.chat;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.utility.LongClickableSpan;

public class ChatTextViewHolder extends ChatBaseViewHolder {

    /**
     * Both markers include literal double quotes, so the message text must contain them in quotes
     * to match.
     */
    public static final String expandText = "\"Read More\"";

    public static final String shrinkText = "\"Read Less\"";

    @BindView(R.id.textChatTextView)
    public TextView textChatTextView;

    @BindView(R.id.openLinkView)
    public Button openLinkTextView;


    /**
     * Replaced on every call to addClickablePartTextViewResizable; it holds the most recent
     * result.
     */
    private SpannableStringBuilder ssb;

    public final static int MAX_LENGTH_OF_TEXT = 350;


    public SpannableStringBuilder addClickablePartTextViewResizable(final String spannableText, final GroupChat groupChat) {
        // Works on the text already set in textChatTextView, so the caller must set the text
        // before calling. If the marker is absent, the result is a plain copy with no spans.
        String str = textChatTextView.getText().toString();
        ssb = new SpannableStringBuilder(str);

        if (str.contains(spannableText)) {
            // Example: for the text abc followed by "Read More" in quotes, the marker starts at 4
            // and is 11 characters long. The link span therefore covers [4, 15) and the span below
            // covers [0, 3), leaving the space at index 3 with neither span.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(chatListener == null){
                        return;
                    }
                    switch (spannableText) {
                        case shrinkText:
                            chatListener.onTextReadLessClick(getAdapterPosition(), textChatTextView, groupChat);
                            break;
                        case expandText:
                            chatListener.onTextReadMoreClick(getAdapterPosition(), textChatTextView, groupChat);
                            break;
                        default:
                            chatListener.onItemClick(getAdapterPosition(), textChatTextView, groupChat);
                            break;
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#5286C5"));
                    ds.setFakeBoldText(true);
                }
            }, str.indexOf(spannableText), str.indexOf(spannableText) + spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text before the link forwards clicks and long clicks to the whole item
            ssb.setSpan(new LongClickableSpan() {
                @Override
                public void onLongClick(View widget) {
                    itemView.performLongClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(textChatTextView.getCurrentTextColor());
                    ds.setUnderlineText(false); // set to false to remove underline
                }

                @Override
                public void onClick(View view) {
                    itemView.performClick();
                }
            }, 0, str.indexOf(spannableText)-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;

    }

    public ChatTextViewHolder(final View itemView, final ChatListener chatListener, final SortedList<GroupChat> sortedList) {
        super(itemView, chatListener, sortedList);

        // Without a listener the constructor installs nothing, leaving the button and the text
        // view with no handlers from this class.
        if(chatListener == null){
            return;
        }
        // Uses the bound views directly, so they must already be set when the base constructor
        // returns.
        openLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getAdapterPosition() == RecyclerView.NO_POSITION){
                    return;
                }
                chatListener.onTextLinkButtonClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
            }
        });
        textChatTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(getAdapterPosition() == RecyclerView.NO_POSITION){
                    return false;
                }
                GroupChat chat = sortedList.get(getAdapterPosition());
                // Only chats with a remote media path react to a long press. Others return false
                // so the press is not consumed.
                if(chat.getRemoteMediaPath() == null){
                    return false;
                }
                chatListener.onItemLongClick(getAdapterPosition(), view, chat);
                return true;
            }
        });
        textChatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getAdapterPosition() == RecyclerView.NO_POSITION){
                    return;
                }
                GroupChat chat = sortedList.get(getAdapterPosition());
                if(chat.getRemoteMediaPath() == null){
                    return;
                }
                chatListener.onItemClick(getAdapterPosition(), view, chat);
            }
        });
    }
}
