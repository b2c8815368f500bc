/*
 * Keeps one group's messages in a SortedList ordered by time, newest at position 0, and binds each
 * as one of five row kinds. Three side structures must stay in step with the list: messageKeys
 * maps each id to its stored copy so a re-added message replaces its row, selectedMessages holds
 * the chosen messages, and expandedMessages holds ids of long texts shown in full. A full bind
 * sets side, sender, time, ticks, views and date header, then calls a per-kind binder. A payload
 * bind redoes only the part its code names.
 */
package com.belravan.unnayan.adapter.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.holders.chat.ChatAudioViewHolder;
import com.belravan.unnayan.holders.chat.ChatBaseViewHolder;
import com.belravan.unnayan.holders.chat.ChatDocsViewHolder;
import com.belravan.unnayan.holders.chat.ChatImageViewHolder;
import com.belravan.unnayan.holders.chat.ChatNotificationViewHolder;
import com.belravan.unnayan.holders.chat.ChatTextViewHolder;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.Profile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The messages of one group, newest first (the list is drawn reversed, so the newest sits at the
 * bottom). Rows are text, image, document, audio or group notification, each laid out to the
 * right when sent and to the left when received. Partial updates carry an int[] payload:
 * 399 selection changed, 401 audio playing, 402 audio paused, 403 audio stopped,
 * {404, percent, position ms, duration ms} audio progress, 405 read more, 406 read less.
 */
public class ChatNewAdapter extends RecyclerView.Adapter<ChatBaseViewHolder> {

    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_DOCS = 3;
    private static final int TYPE_AUDIO = 4;
    private static final int TYPE_NOTIFICATION = 5;

    private final Context context;
    private final Profile profile;
    private final ChatListener chatListener;
    /**
     * The viewer's member type. It is set at construction and replaced on every addNewMessage, and
     * it decides whether view counts show on sent messages.
     */
    private int memberType;
    private final SortedList<GroupChat> sortedChat;
    /**
     * Declared as HashMap but built as a LinkedHashMap, so iterating it yields messages in the
     * order they were selected.
     */
    private final HashMap<String, GroupChat> selectedMessages = new LinkedHashMap<>();
    /**
     * Holds the exact copy stored in sortedChat, whose time matches the stored row. This lets
     * indexOf, which searches by compare, find that row again.
     */
    private final Map<String, GroupChat> messageKeys = new HashMap<>();
    /**
     * Changed by the 405 and 406 payloads and emptied by clearAdapter.
     */
    private final Set<String> expandedMessages = new HashSet<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    public ChatNewAdapter(Context context, Profile profile, int memberType, ChatListener chatListener) {
        this.context = context;
        this.profile = profile;
        this.memberType = memberType;
        this.chatListener = chatListener;
        sortedChat = new SortedList<>(GroupChat.class, new SortedListAdapterCallback<GroupChat>(this) {
            @Override
            public int compare(GroupChat o1, GroupChat o2) {
                // The arguments are swapped so larger times sort first. A message at 2000 ms lands
                // before one at 1000 ms, which makes position 0 the newest.
                return Long.compare(time(o2), time(o1));
            }

            @Override
            public boolean areContentsTheSame(GroupChat oldItem, GroupChat newItem) {
                // Always false, so any add or updateItemAt that matches an existing item reports a
                // change and rebinds the row.
                return false;
            }

            @Override
            public boolean areItemsTheSame(GroupChat item1, GroupChat item2) {
                return item1.getId() != null && item1.getId().equals(item2.getId());
            }
        });
    }

    private static long time(GroupChat chat) {
        // A missing time counts as 0, which sorts the message after every timed one, at the oldest
        // end.
        return chat.getMessageTime() == null ? 0 : chat.getMessageTime();
    }

    // ------------------------------------------------------------------ data

    /** Adds the message, or replaces the one with the same id. */
    public void addNewMessage(GroupChat chat, int memberType) {
        this.memberType = memberType;
        GroupChat existing = messageKeys.get(chat.getId());
        if (existing != null) {
            // The old copy is removed first because SortedList locates items by compare. If the
            // new copy's time differs, add would place it elsewhere and leave two rows for one id.
            int index = sortedChat.indexOf(existing);
            if (index != SortedList.INVALID_POSITION) {
                sortedChat.removeItemAt(index);
            }
        }
        // The map is pointed at the new copy before adding, so later id lookups find the object
        // now in the list.
        messageKeys.put(chat.getId(), chat);
        sortedChat.add(chat);
    }

    public void updateGroupChatAt(int index, GroupChat chat) {
        messageKeys.put(chat.getId(), chat);
        // updateItemAt rebinds the row and moves it if the new time changes its place. The map
        // takes the new copy first so id lookups stay in step.
        sortedChat.updateItemAt(index, chat);
    }

    public void clearAdapter() {
        // All four structures are emptied together so no stale id, selection or expansion carries
        // over. sortedChat.clear announces the removal to the view.
        sortedChat.clear();
        messageKeys.clear();
        selectedMessages.clear();
        expandedMessages.clear();
    }

    public SortedList<GroupChat> getSortedChat() {
        return sortedChat;
    }

    public HashMap<String, GroupChat> getSelectedMessages() {
        return selectedMessages;
    }

    /** Ids of the messages in the list. */
    public Map<String, GroupChat> getMessageKeys() {
        return messageKeys;
    }

    /**
     * Searches by compare and then by id, so the argument must have the same time as the stored
     * copy. Returns SortedList.INVALID_POSITION (-1) when the message is not found.
     */
    public int getChatPosition(GroupChat chat) {
        return sortedChat.indexOf(chat);
    }

    /** Position of the message with this id by a full scan, or -1. */
    public int getChatPositionInefficient(String messageId) {
        for (int i = 0; i < sortedChat.size(); i++) {
            if (sortedChat.get(i).getId().equals(messageId)) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the message with this id among the rows on screen, or -1. */
    public int getChatPositionInVisiblePart(String messageId, LinearLayoutManager layoutManager) {
        if (messageId == null) {
            return -1;
        }
        // Both find calls return NO_POSITION (-1) when nothing is on screen. first then becomes 0
        // and last -1, so the loop does not run. last is also capped at the final index.
        int first = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
        int last = Math.min(layoutManager.findLastVisibleItemPosition(), sortedChat.size() - 1);
        for (int i = first; i <= last; i++) {
            if (messageId.equals(sortedChat.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Downloaded images, oldest first: first = message ids, second = local paths. */
    public Pair<ArrayList<String>, ArrayList<String>> getImagesAlreadyLoaded() {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Walking from the last position back to 0 goes from oldest to newest. Both lists come out
        // oldest first, with each id and its path at the same index.
        for (int i = sortedChat.size() - 1; i >= 0; i--) {
            GroupChat chat = sortedChat.get(i);
            // Content type 2 is the image kind, as in getItemViewType. Only files still present on
            // disk are listed.
            if (chat.getMessageContentType() == 2 && chat.getLocalMediaPath() != null
                    && new File(chat.getLocalMediaPath()).exists()) {
                ids.add(chat.getId());
                paths.add(chat.getLocalMediaPath());
            }
        }
        return new Pair<>(ids, paths);
    }

    // ------------------------------------------------------------------ adapter

    @Override
    public int getItemCount() {
        return sortedChat.size();
    }

    @Override
    public long getItemId(int position) {
        return sortedChat.get(position).getId().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        GroupChat chat = sortedChat.get(position);
        // Content type 1 is text, or a document row if it carries a file. 2 is image and 4 is
        // audio. Any other value, including 3, becomes a notification row.
        switch (chat.getMessageContentType()) {
            case 1:
                return chat.doesMessageContainAFile() ? TYPE_DOCS : TYPE_TEXT;
            case 2:
                return TYPE_IMAGE;
            case 4:
                return TYPE_AUDIO;
            default:
                return TYPE_NOTIFICATION;
        }
    }

    @NonNull
    @Override
    public ChatBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each holder receives the click listener and the shared sorted list. TYPE_TEXT and any
        // unknown kind fall through to the text layout.
        switch (viewType) {
            case TYPE_IMAGE:
                return new ChatImageViewHolder(inflater.inflate(R.layout.item_chat_image, parent, false), chatListener, sortedChat);
            case TYPE_DOCS:
                return new ChatDocsViewHolder(inflater.inflate(R.layout.item_chat_docs, parent, false), chatListener, sortedChat);
            case TYPE_AUDIO:
                return new ChatAudioViewHolder(inflater.inflate(R.layout.item_chat_audio, parent, false), chatListener, sortedChat);
            case TYPE_NOTIFICATION:
                return new ChatNotificationViewHolder(inflater.inflate(R.layout.item_chat_notification, parent, false), chatListener, sortedChat);
            default:
                return new ChatTextViewHolder(inflater.inflate(R.layout.item_chat_text, parent, false), chatListener, sortedChat);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatBaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the last payload is used. With no payload, or a last one that is not an int[], the
        // whole row is rebound.
        if (payloads.isEmpty() || !(payloads.get(payloads.size() - 1) instanceof int[])) {
            onBindViewHolder(holder, position);
            return;
        }
        int[] payload = (int[]) payloads.get(payloads.size() - 1);
        GroupChat chat = sortedChat.get(position);
        // Example: {404, 50, 30000, 60000} reaches updateAudioProgress with 50 percent and 30000
        // ms played of 60000 ms. Audio codes sent to a non-audio row do nothing, and unknown codes
        // cause a full rebind.
        switch (payload[0]) {
            case 399:
                bindSelection(holder, chat);
                break;
            case 401:
            case 402:
                if (holder instanceof ChatAudioViewHolder) {
                    ChatAudioAdapterHelper.switchAudioPlayBindings((ChatAudioViewHolder) holder, payload[0] == 401);
                }
                break;
            case 403:
                if (holder instanceof ChatAudioViewHolder) {
                    ChatAudioAdapterHelper.stopPlayBindings((ChatAudioViewHolder) holder);
                }
                break;
            case 404:
                if (holder instanceof ChatAudioViewHolder) {
                    ChatAudioAdapterHelper.updateAudioProgress((ChatAudioViewHolder) holder, payload[1], payload[2], payload[3]);
                }
                break;
            case 405:
                // The id set is changed before rebinding. bindText reads it to choose between the
                // cut text with the expand label and the full text with the shrink label.
                expandedMessages.add(chat.getId());
                bindText(holder, chat);
                break;
            case 406:
                expandedMessages.remove(chat.getId());
                bindText(holder, chat);
                break;
            default:
                onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatBaseViewHolder holder, int position) {
        GroupChat chat = sortedChat.get(position);
        boolean sent = chat.getMessageDirectionType() == 1;

        // Side and bubble color are set only when the bubble exists and its params are
        // LinearLayout params, which carry the gravity.
        if (holder.chatLayoutForBg != null && holder.chatLayoutForBg.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) holder.chatLayoutForBg.getLayoutParams()).gravity = sent ? Gravity.END : Gravity.START;
            holder.chatLayoutForBg.setBackgroundColor(ContextCompat.getColor(context, sent ? R.color.chat_bubble_sent : R.color.chat_bubble_received));
        }
        if (holder.senderProfileName != null) {
            holder.senderProfileName.setVisibility(sent ? View.GONE : View.VISIBLE);
            holder.senderProfileName.setText(chat.getProfileName());
        }
        if (holder.senderProfileImageView != null) {
            holder.senderProfileImageView.setVisibility(sent ? View.GONE : View.VISIBLE);
            if (!sent) {
                GlideApp.with(context).load(chat.getSenderProfilePictureUrl()).circleCrop()
                        .placeholder(R.drawable.ic_cr_group_new).into(holder.senderProfileImageView);
            }
        }
        if (holder.adminBadge != null) {
            holder.adminBadge.setVisibility(!sent && Belravan.GROUP_MEMBER_TYPE.ADMIN.equals(chat.getMemberType())
                    ? View.VISIBLE : View.GONE);
        }

        holder.seenTextViewLabel.setText(timeFormat.format(time(chat)));
        holder.sentIconTick.setVisibility(sent && chat.getSentStatus() == 2 ? View.VISIBLE : View.GONE);
        // Admins see how many members viewed their sent messages.
        boolean showViews = sent && chat.getSentStatus() == 2 && Belravan.GROUP_MEMBER_TYPE.ADMIN.equals(memberType);
        holder.seenEyeImageView.setVisibility(showViews ? View.VISIBLE : View.GONE);
        holder.noOfViewsTextView.setVisibility(showViews ? View.VISIBLE : View.GONE);
        if (showViews) {
            holder.noOfViewsTextView.setText(String.valueOf(chat.getTotalViewCount()));
        }

        // A date header over the first message of each day (the next position is the older one).
        boolean newDay = position == sortedChat.size() - 1 || !sameDay(time(chat), time(sortedChat.get(position + 1)));
        holder.dateView.setVisibility(newDay ? View.VISIBLE : View.GONE);
        holder.datetextView.setText(dateFormat.format(time(chat)));
        if (holder.imageDateTextView != null) {
            holder.imageDateTextView.setText(timeFormat.format(time(chat)));
        }

        if (holder instanceof ChatAudioViewHolder) {
            // Audio and document rows are bound by helper classes, which also receive the row
            // position. Notification rows show only the raw text.
            ChatAudioAdapterHelper.bindAudioViewHolder(context, (ChatAudioViewHolder) holder, chat, position);
        } else if (holder instanceof ChatDocsViewHolder) {
            ChatDocsAdapterHelper.bindDocsViewHolder(context, (ChatDocsViewHolder) holder, chat, position);
        } else if (holder instanceof ChatImageViewHolder) {
            bindImage((ChatImageViewHolder) holder, chat);
        } else if (holder instanceof ChatNotificationViewHolder) {
            ((ChatNotificationViewHolder) holder).textChatTextView.setText(chat.getTextMessage());
        } else {
            bindText(holder, chat);
        }
        bindSelection(holder, chat);
    }

    private boolean sameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Both times are read in the default time zone. Matching year and day of year means the
        // same calendar day, so 23:59 and 00:01 count as different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void bindSelection(ChatBaseViewHolder holder, GroupChat chat) {
        // A selected row gets the selection color and any other row is set transparent. This also
        // clears a color left on a recycled view.
        holder.itemView.setBackgroundColor(selectedMessages.containsKey(chat.getId())
                ? ContextCompat.getColor(context, R.color.chat_selected_background) : Color.TRANSPARENT);
    }

    /** Long texts are cut at MAX_LENGTH_OF_TEXT with a "Read More" link until expanded. */
    private void bindText(ChatBaseViewHolder baseHolder, GroupChat chat) {
        // Other holder kinds are skipped, so payloads 405 and 406 on a non-text row only change
        // expandedMessages.
        if (!(baseHolder instanceof ChatTextViewHolder)) {
            return;
        }
        ChatTextViewHolder holder = (ChatTextViewHolder) baseHolder;
        String text = chat.getTextMessage() == null ? "" : chat.getTextMessage();
        holder.openLinkTextView.setVisibility(Patterns.WEB_URL.matcher(text).find() ? View.VISIBLE : View.GONE);
        if (text.length() <= ChatTextViewHolder.MAX_LENGTH_OF_TEXT) {
            holder.textChatTextView.setText(text);
            return;
        }
        String link = expandedMessages.contains(chat.getId()) ? ChatTextViewHolder.shrinkText : ChatTextViewHolder.expandText;
        // Not expanded: the first MAX_LENGTH_OF_TEXT characters plus "..." and the expand label.
        // Expanded: the full text and the shrink label.
        String shown = link.equals(ChatTextViewHolder.expandText) ? text.substring(0, ChatTextViewHolder.MAX_LENGTH_OF_TEXT) + "..." : text;
        holder.textChatTextView.setText(shown + " " + link);
        // The plain text set above is replaced by the text the holder builds for the label.
        // LinkMovementMethod lets taps on that text's clickable part take effect.
        holder.textChatTextView.setText(holder.addClickablePartTextViewResizable(link, chat));
        holder.textChatTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A readable local file is shown with no controls; otherwise the remote picture is shown with
     * the download (or, while sending, cancel) control and the progress of a running transfer.
     */
    private void bindImage(ChatImageViewHolder holder, GroupChat chat) {
        String local = chat.getLocalMediaPath();
        boolean hasFile = local != null && !local.isEmpty() && new File(local).canRead();
        // All four controls are hidden first, because the holder may be reused from a row that
        // showed some of them.
        holder.chatImageDonutProgress.setVisibility(View.GONE);
        holder.chatImageProgressDummy.setVisibility(View.GONE);
        holder.chatCancelImageButton.setVisibility(View.GONE);
        holder.buttonDownloadImage.setVisibility(View.GONE);
        if (hasFile) {
            GlideApp.with(context).load(new File(local)).centerCrop().into(holder.chatImageView);
        } else {
            GlideApp.with(context).load(chat.getRemoteMediaPath()).centerCrop()
                    .placeholder(R.color.chat_image_placeholder).into(holder.chatImageView);
        }
        boolean sent = chat.getMessageDirectionType() == 1;
        // A sent message is in progress unless its sent status is 2 or -1. A received one is in
        // progress while its download status is above 0 and no readable file exists yet.
        boolean inProgress = sent ? (chat.getSentStatus() != 2 && chat.getSentStatus() != -1)
                : (chat.getDownloadStatus() > 0 && !hasFile);
        if (inProgress) {
            // Download status 3 shows the ring with the current progress. Any other in-progress
            // state shows the dummy progress view and the cancel button.
            if (chat.getDownloadStatus() == 3) {
                holder.chatImageDonutProgress.setVisibility(View.VISIBLE);
                holder.chatImageDonutProgress.setProgress(chat.getDownloadProgress());
            } else {
                holder.chatImageProgressDummy.setVisibility(View.VISIBLE);
                holder.chatCancelImageButton.setVisibility(View.VISIBLE);
            }
        } else if (sent ? chat.getSentStatus() == -1 : !hasFile) {
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
        }
    }
}
