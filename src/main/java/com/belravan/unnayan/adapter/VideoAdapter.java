/*
 * Backs the video plugin's lists with one internal list of untyped rows. addTuts appends rows, the
 * two swapData overloads replace them with a group's chapters or a chapter's topics, and
 * deleteAllData empties the list. Binding checks each row's class at run time to find its name, so
 * one adapter can switch between chapter rows and topic rows. Taps and long presses go to a single
 * optional listener, along with the row's position.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.video.Tutorials;
import com.belravan.unnayan.model.video.VideoTopics;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the video plugin: the chapters of a group (Tutorials items) or the topics of one
 * chapter (VideoTopics topics). The list holds either kind and each row shows its name.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Owned by the adapter. The constructor and addTuts copy the given elements in, so later
     * changes to the caller's list do not show here.
     */
    private final List<Object> videoTuts = new ArrayList<>();
    private final Context context;
    private ClickListener clickListener;

    public VideoAdapter(@Nullable List<?> videoTuts, Context context) {
        this.context = context;
        addTuts(videoTuts);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Appends the given rows; null adds nothing.
     */
    public void addTuts(@Nullable List<?> tuts) {
        if (tuts == null) return;
        // The old size is the first new position. For example, with 3 rows and 2 added, positions
        // 3 and 4 are announced as inserted.
        int start = videoTuts.size();
        videoTuts.addAll(tuts);
        notifyItemRangeInserted(start, tuts.size());
    }

    /**
     * Returns the live list. Edits made through it are not announced to the view.
     */
    public List<Object> getVideoTut() {
        return videoTuts;
    }

    public void deleteAllData() {
        videoTuts.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the chapters; null empties the list.
     */
    public void swapData(@Nullable Tutorials tutorials) {
        videoTuts.clear();
        // Any level of the response may be null. A missing level leaves the list empty instead of
        // failing.
        if (tutorials != null && tutorials.getData() != null && tutorials.getData().getItems() != null) {
            videoTuts.addAll(tutorials.getData().getItems());
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the topics of a chapter; null empties the list.
     */
    public void swapData(@Nullable VideoTopics videoTopics) {
        videoTuts.clear();
        if (videoTopics != null && videoTopics.getData() != null && videoTopics.getData().getTopics() != null) {
            videoTuts.addAll(videoTopics.getData().getTopics());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        Object item = videoTuts.get(position);
        // name stays null for a row of any other class, or one whose chapter or topic part is
        // missing. setText(null) then shows an empty title.
        String name = null;
        if (item instanceof Tutorials.DataEntity.ItemsEntity) {
            Tutorials.DataEntity.ItemsEntity chapter = (Tutorials.DataEntity.ItemsEntity) item;
            if (chapter.getChapter() != null) name = chapter.getChapter().getName();
        } else if (item instanceof VideoTopics.DataEntity.TopicsEntity) {
            VideoTopics.DataEntity.TopicsEntity topic = (VideoTopics.DataEntity.TopicsEntity) item;
            if (topic.getTpc() != null) name = topic.getTpc().getName();
        }
        holder.title.setText(name);
    }

    @Override
    public int getItemCount() {
        return videoTuts.size();
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView_video_item_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) for a row being removed. That
                    // value is passed on unchanged.
                    if (clickListener != null) clickListener.onItemClick(getAdapterPosition(), v);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener, returning false leaves the long press unconsumed.
                    // Returning true marks it handled.
                    if (clickListener == null) return false;
                    clickListener.onItemLongClick(getAdapterPosition(), v);
                    return true;
                }
            });
        }
    }
}
