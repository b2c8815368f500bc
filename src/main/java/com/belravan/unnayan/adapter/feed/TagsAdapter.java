/*
 * Lists tags as removable or read-only items and lets callers add and remove them by text or by
 * position, notifying RecyclerView of each change. The tag list is kept by reference and edited in
 * place. Holders read it through liveTags, so clicks report the tag at the tapped position even
 * after the list is replaced. A click on a tag or its remove button only calls the listener; the
 * adapter's contents change only through setTags, addTag and removeTag.
 */
package com.belravan.unnayan.adapter.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.feed.Tag;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagsViewHolder> {

    private List<Tag> tags;
    private TagsClickListener listener;
    /**
     * Decides both whether the remove button shows and which background each item uses; it is
     * fixed at construction.
     */
    private boolean showRemove;
    /**
     * A read-only view over whichever list tags currently refers to. Its size comes from
     * getItemCount, so a null list looks empty, and the holders' bounds check then keeps get from
     * being reached.
     */
    private final List<Tag> liveTags = new AbstractList<Tag>() {
        @Override
        public Tag get(int index) {
            return tags.get(index);
        }

        @Override
        public int size() {
            return getItemCount();
        }
    };

    public TagsAdapter(List<Tag> tags, TagsClickListener listener, boolean showRemove) {
        this.tags = tags;
        this.listener = listener;
        this.showRemove = showRemove;
    }

    @NonNull
    @Override
    public TagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_item, parent, false);

        // Holders get a view that always reads the adapter's current list, so after setTags or a
        // lazy creation in addTag their click handlers still see the list in use.
        return new TagsViewHolder(v, liveTags, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull TagsViewHolder holder, int position) {
        holder.text.setText(tags.get(position).getTag());

        if (showRemove) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.bg_blue_round);
        } else {
            holder.removeButton.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.drawable.bg_blue_round_translucent);
        }
    }

    @Override
    public int getItemCount() {
        return (tags == null) ? 0 : tags.size();
    }

    /**
     * Returns the stored list itself, so edits to it change the adapter without any notification.
     * When no list is set, the returned empty list is not kept.
     */
    public List<Tag> getTags() {
        return (tags == null) ? new ArrayList<>() : tags;
    }

    public List<String> getTagStrings() {
        List<String> strings = new ArrayList<>();
        if (tags == null) {
            return strings;
        }

        for (Tag tag: tags) {
            strings.add(tag.getTag());
        }

        return strings;
    }

    /**
     * Keeps the caller's list by reference and redraws every item.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use, then appends a new Tag unless contains finds an equal one
     * under Tag.equals. A duplicate returns -1; otherwise the new index is returned, e.g. 3 when
     * three tags were present.
     */
    public int addTag(String tagString) {
        if (tags == null) {
            tags = new ArrayList<>();
        }

        Tag t = new Tag();
        t.setTag(tagString);
        if (tags.contains(t)) {
            return -1;
        }

        int position = tags.size();
        tags.add(t);
        notifyItemInserted(position);
        return position;
    }

    /**
     * Finds the position using a probe Tag compared through equals; an absent tag or a missing
     * list is ignored.
     */
    public void removeTag(String tagString) {
        if (tags == null) {
            return;
        }

        Tag t = new Tag();
        t.setTag(tagString);

        int position = tags.indexOf(t);
        if (position == -1) {
            return;
        }

        removeTag(position);
    }

    /**
     * The position is not range-checked here, so an out-of-range index makes List.remove throw.
     */
    public void removeTag(int position) {
        if (tags == null) {
            return;
        }

        tags.remove(position);
        notifyItemRemoved(position);
    }

    public interface TagsClickListener {
        void onTagClick(int position, Tag tag);
        void onTagRemoveClick(int position, String tagString);
    }

    static class TagsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tags_text_view) TextView text;
        @BindView(R.id.tags_remove_button) ImageView removeButton;

        /**
         * Both handlers read the position at click time. They ignore the tap when the holder is
         * detached, the position is past the end of the list, or no listener is set.
         */
        TagsViewHolder(View itemView, List<Tag> tags, TagsClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= tags.size()) {
                        return;
                    }

                    if (listener == null) {return;}

                    listener.onTagRemoveClick(position, tags.get(position).getTag());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= tags.size()) {
                        return;
                    }

                    if (listener == null) {return;}

                    listener.onTagClick(position, tags.get(position));
                }
            });
        }
    }
}
