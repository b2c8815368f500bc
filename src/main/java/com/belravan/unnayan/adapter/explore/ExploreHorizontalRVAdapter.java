/*
 * Renders explore cards from a list whose element class depends on a mode fixed at construction:
 * mode 1 holds ExploreDataItem entries, and modes 2 and 3 hold Course entries. onCreateViewHolder
 * picks the grid holder for mode 3 and the other holder for any other mode. onBindViewHolder casts
 * both the holder and the item by that same mode, so the list contents must match it. A card tap
 * passes a URL to the listener: the group item's own URL, or for courses a fixed base joined with
 * the course tag.
 */
package com.belravan.unnayan.adapter.explore;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.holders.exploreNew.ExploreHorizontalViewHolder;
import com.belravan.unnayan.holders.exploreNew.ExploreHorizontalViewHolderFree;
import com.belravan.unnayan.model.ExploreNew.Course;
import com.belravan.unnayan.model.explore.ExploreDataItem;

import java.util.List;

public class ExploreHorizontalRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Elements are typed Object because their class is set by type; the list is held by reference.
     */
    private List<Object> list;
    /**
     * Values 1, 2 and 3 are handled. Any other value gets the same holder as 1 and 2, but binding
     * sets only its fonts.
     */
    private int type;
    ExploreCourseClicksListener listener;
    Typeface fontBold;

    public ExploreHorizontalRVAdapter(Context context, List<Object> list, int type, ExploreCourseClicksListener listener) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // The list must be non-null; the count is its size, and an empty list gives 0.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The font is loaded from assets again on each bind and stored in the shared field.
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        if (type == 3) {
            ExploreHorizontalViewHolderFree myViewHolder = (ExploreHorizontalViewHolderFree) holder;
            myViewHolder.title.setTypeface(fontBold);
            final Course item = (Course) list.get(position);
            GlideApp.with(context).load(item.getCrsThumbUrl()).placeholder(R.drawable.ic_empty_thumbnail).into(myViewHolder.image);
            myViewHolder.title.setText(item.getName());
            // The member count is the fixed text "200k" for every course, not a value taken from
            // the item.
            myViewHolder.memberCount.setText("" + 200 + "k");
            myViewHolder.joinCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is appended straight after the base with no separator added, so the
                    // base's trailing slash is the only one in the resulting URL.
                    String baseUrl = "https://courses.example/course/";
                    listener.onExploreCourseClick(baseUrl + item.getUTag());
                }
            });
        } else {
            ExploreHorizontalViewHolder myViewHolder = (ExploreHorizontalViewHolder) holder;
            myViewHolder.title.setTypeface(fontBold);
            myViewHolder.memberCount.setTypeface(fontBold);
            if (type == 1) {
                final ExploreDataItem item = (ExploreDataItem) list.get(position);
                GlideApp.with(context).load(item.getGpic()).placeholder(R.drawable.ic_empty_thumbnail).into(myViewHolder.image);
                myViewHolder.title.setText(item.getName());
                myViewHolder.memberCount.setText(item.getSize());
                myViewHolder.ratingBar.setRating(item.getRating());
                myViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onExploreCourseClick(item.getUrl());
                    }
                });
            } else if (type == 2) {
                final Course item = (Course) list.get(position);
                GlideApp.with(context).load(item.getCrsThumbUrl()).placeholder(R.drawable.ic_empty_thumbnail).into(myViewHolder.image);
                myViewHolder.title.setText(item.getName());
                myViewHolder.memberCount.setText("" + 200 + "k");
                // intValue drops any fraction, so a rating of 4.7 shows as four stars.
                myViewHolder.ratingBar.setRating(item.getNrtg().intValue());
                myViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String baseUrl = "https://courses.example/course/";
                        listener.onExploreCourseClick(baseUrl + item.getUTag());
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The viewType argument is ignored; the holder class depends only on the adapter's mode.
        if (type == 3) { // Grid View
            ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.search_item_grid, parent, false);
            return new ExploreHorizontalViewHolderFree(view);
        } else {
            ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.row_explore_grid_item, parent, false);
            return new ExploreHorizontalViewHolder(view);
        }
    }

    public interface ExploreCourseClicksListener {
        void onExploreCourseClick(String url);
    }
}
