/*
 * Shows a grid section's data items as cards. setDataItems swaps in the whole set, and each bind
 * sizes the card from the screen width, loads the picture through Glide and fills in the title and
 * member count. The item list is one object for the adapter's whole life and is handed to every
 * holder along with the shared click listener.
 */
package com.belravan.unnayan.adapter.searchgroup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.holders.explore.ExploreGridItemHolder;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.transformers.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class SearchGridAdapter extends RecyclerView.Adapter<ExploreGridItemHolder> {

    private final int width;

    /**
     * Loaded once per adapter from the app's font assets and set on both text views of every card.
     */
    Typeface fontBold;
    private List<Object> list = new ArrayList<>();
    private SearchAdapter.ExploreClickListener listener;

    public SearchGridAdapter(int width, SearchAdapter.ExploreClickListener listener1, Context context) {
        this.width = width;
        listener = listener1;
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");

    }

    @Override
    public ExploreGridItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_explore_grid_item, viewGroup, false);
        return new ExploreGridItemHolder(v, list, listener);
    }

    @Override
    public void onBindViewHolder(ExploreGridItemHolder holder, int position) {
        // With a known width, a card takes width / 2.5 and its image 60% of that: on a 1080-pixel
        // screen, 1080 / 2.5 = 432 and 432 * 0.6 = 259.2, which is cut to 259. A width of -1 keeps
        // the layout's own sizes.
        if (holder.container != null && width != -1) {
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.width = (int) (width / 2.5);
            holder.container.setLayoutParams(params);

            ViewGroup.LayoutParams imgParams = holder.image.getLayoutParams();
            imgParams.height = (int) (params.width * 0.6);
            holder.image.setLayoutParams(imgParams);
        }

        ExploreDataItem dataItem = (ExploreDataItem) list.get(position);
        int cornerRadius = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.keyline_4x);
        // Glide center-crops to the image view, then rounds only the top corners with no margin,
        // and shows the placeholder until the picture loads.
        GlideApp.with(holder.itemView)
                .load(dataItem.getGpic())
                .transforms(new CenterCrop(), new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP))
                .placeholder(R.drawable.bg_dark_cream_round_top)
                .into(holder.image);
        holder.title.setTypeface(fontBold);
        holder.title.setText(dataItem.getName());
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        holder.memberCount.setPadding(8, 8, 8, 18);
        holder.memberCount.setTypeface(fontBold);
        holder.memberCount.setText(holder.itemView.getContext().getString(R.string.explore_course_enrollments, dataItem.getSize()));
        holder.ratingBar.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The list is cleared and refilled in place rather than replaced, so the reference given to
     * the holders stays current; a null dataItems makes addAll throw.
     */
    public void setDataItems(List<ExploreDataItem> dataItems) {
        list.clear();
        list.addAll(dataItems);
        notifyDataSetChanged();
    }
}
