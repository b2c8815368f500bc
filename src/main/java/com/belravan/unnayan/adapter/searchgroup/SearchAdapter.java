/*
 * Builds one vertical list of mixed rows for group search: section headers, horizontally scrolling
 * grid sections, and rows that each hold a whole list of data items. Callers append rows through
 * the three add methods, and each add puts one object at the end of the list and reports that
 * single insertion. getItemViewType picks a row's kind from the stored object's class and whether
 * its data is null. onCreateViewHolder builds the matching holder, and onBindViewHolder casts
 * list.get(position) on the strength of that choice. The click listener, and for headers and
 * normal rows the list itself, are handed to the holders.
 */
package com.belravan.unnayan.adapter.searchgroup;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.holders.explore.ExploreGridContainerHolder;
import com.belravan.unnayan.holders.explore.ExploreSectionHeaderHolder;
import com.belravan.unnayan.holders.explore.SearchGroupHolder;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.model.explore.ExploreSectionsItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HORIZONTAL_GRID = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_SECTION_HEADER = 3;
    private final int gridItemSpacing;
    private final int cornerRadius;
    /**
     * Display width in pixels when the context is an Activity, otherwise -1 to mark it unknown; it
     * is passed on to every grid container holder.
     */
    private final int width;
    private List<Object> list = new ArrayList<>();
    private ExploreClickListener listener;
    private Context context;

    public SearchAdapter(Context context1, @NonNull ExploreClickListener listener1) {
        context = context1;
        cornerRadius = context1.getResources().getDimensionPixelSize(R.dimen.keyline_4x);
        gridItemSpacing = context1.getResources().getDimensionPixelSize(R.dimen.keyline_12x);
        listener = listener1;
        if (context1 instanceof Activity) {
            Activity activity = (Activity) context1;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        } else width = -1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        switch (i) {
            case TYPE_HORIZONTAL_GRID:
                view = LayoutInflater.from(context).inflate(R.layout.row_explore_grid_container, viewGroup, false);
                // Each grid row gets its own new layout manager and decoration, because a
                // RecyclerView layout manager can be attached to only one RecyclerView at a time.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                RecyclerViewMargin decoration = new RecyclerViewMargin(gridItemSpacing);
                return new ExploreGridContainerHolder(view, layoutManager, decoration, width, listener, context);
            case TYPE_NORMAL:
                // Normal rows reuse the grid container layout but are wrapped in
                // SearchGroupHolder, which gets the listener and this adapter's list.
                view = LayoutInflater.from(context).inflate(R.layout.row_explore_grid_container, viewGroup, false);
                return new SearchGroupHolder(view, listener, list);
            case TYPE_SECTION_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.row_explore_section_header, viewGroup, false);
                return new ExploreSectionHeaderHolder(view, list, listener);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchGroupHolder) {
            // search group rows need no binding here
        } else if (viewHolder instanceof ExploreSectionHeaderHolder) {
            ExploreSectionsItem data = (ExploreSectionsItem) list.get(i);
            // The more button is shown only when the section has a next value, its link to more;
            // without one it is hidden while keeping its space in the layout.
            if (data.getNext() != null && !data.getNext().isEmpty()) {
                ((ExploreSectionHeaderHolder) viewHolder).moreButton.setVisibility(View.VISIBLE);
            } else {
                ((ExploreSectionHeaderHolder) viewHolder).moreButton.setVisibility(View.INVISIBLE);
            }
            ((ExploreSectionHeaderHolder) viewHolder).sectionHeading.setText(data.getName());

        } else if (viewHolder instanceof ExploreGridContainerHolder) {
            // Each bind hands the inner grid adapter the data of the section now at this position.
            ExploreSectionsItem data = (ExploreSectionsItem) list.get(i);
            ((ExploreGridContainerHolder) viewHolder).getGridAdapter().setDataItems(data.getData());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = list.get(position);
        // The null-data test must come before the plain ExploreSectionsItem test, because both
        // kinds of row are ExploreSectionsItem and only data tells a header from a grid. Any other
        // class, including a List that is not an ArrayList, gets the base adapter's default type.
        if (o instanceof ExploreSectionsItem && ((ExploreSectionsItem) o).getData() == null)
            return TYPE_SECTION_HEADER;
        else if (o instanceof ExploreSectionsItem)
            return TYPE_HORIZONTAL_GRID;
        else if (o instanceof ArrayList) return TYPE_NORMAL;
        else return super.getItemViewType(position);
    }

    public void addSectionHeader(ExploreSectionsItem section) {
        // Reading the size before the add gives the new row's index: with 3 rows, the item lands
        // at 3 and notifyItemInserted(3) is reported.
        int position = list.size();
        // The fresh item takes only the section's name and next value; the section's data is not
        // copied, and a data left null is what makes getItemViewType read the row as a header.
        ExploreSectionsItem item = new ExploreSectionsItem();
        item.setName(section.getName());
        item.setNext(section.getNext());
        list.add(item);
        notifyItemInserted(position);
    }

    /**
     * The section object itself becomes the row; a section whose data is null is shown as a
     * header, not a grid.
     */
    public void addGridSection(ExploreSectionsItem section) {
        int position = list.size();
        list.add(section);
        notifyItemInserted(position);
    }

    public void addDataItems(List<ExploreDataItem> dataItems) {
        int position = list.size();
        // the whole list is stored as a single row
        list.add(dataItems);
        notifyItemInserted(position);
    }

    /**
     * Callbacks handed to the holders this adapter creates; each receives a position, the view and
     * the section or data item involved.
     */
    public interface ExploreClickListener {
        void onSectionMoreClick(int position, View view, ExploreSectionsItem section);

        void onGridItemClick(int position, View view, ExploreDataItem dataItem);

        void onJoinClick(int position, View view, ExploreDataItem dataItem);

    }
}
