/*
 * Lists explore groups as rows with a picture, name, size text and a join control. A tap on the
 * join control is reported to the listener as the row's position. The list is kept by reference,
 * and every row uses the same holder class.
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
import com.belravan.unnayan.holders.exploreNew.ExploreHorizontalViewHolderFree;
import com.belravan.unnayan.model.explore.ExploreDataItem;

import java.util.List;

public class ExploreRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ExploreDataItem> list;
    private FreeGroupClickListener listener;
    Typeface fontBold;

    public ExploreRVAdapter(Context context, List<ExploreDataItem> list, FreeGroupClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // The list must be non-null; the count is its size, and an empty list gives 0.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The font is loaded from assets again on each bind and stored in the shared field.
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        final ExploreHorizontalViewHolderFree myViewHolder = (ExploreHorizontalViewHolderFree) holder;
        final ExploreDataItem item = list.get(position);
        GlideApp.with(context).load(item.getGpic()).placeholder(R.drawable.ic_empty_thumbnail).into(myViewHolder.image);
        myViewHolder.title.setTypeface(fontBold);
        myViewHolder.memberCount.setTypeface(fontBold);
        myViewHolder.join_group_textview.setTypeface(fontBold);
        myViewHolder.title.setText(item.getName());
        myViewHolder.memberCount.setText(item.getSize());
        // The listener receives the position captured when this row was bound, not the item
        // itself, so it must index into the same list this adapter holds.
        myViewHolder.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFreeGroupClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The list-item layout is paired with the grid holder class, so this layout must supply
        // every view that holder binds: image, title, memberCount, join_group_textview and join.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.row_explore_list_item, parent, false);
        return new ExploreHorizontalViewHolderFree(view);
    }

    /**
     * position is the adapter position of the tapped row at the time it was bound.
     */
    public interface FreeGroupClickListener {
        void onFreeGroupClick(int position);
    }
}
