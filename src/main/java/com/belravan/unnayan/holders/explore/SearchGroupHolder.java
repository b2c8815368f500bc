/*
 * Shows a two-column grid of groups and a button that loads more of them from the server. The
 * constructor takes its group list by reference from the caller's list and builds an inner
 * AlbumsAdapter that reads that same list. fetchSeeMoreResults appends parsed groups to the shared
 * list and refreshes the grid. The inner classes read the holder's list and font directly. View
 * and dialog work from the server callback goes through Belravan.runOnUiThread.
 */
package com.belravan.unnayan.holders.explore;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.searchgroup.SearchAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.explore.ExploreDataItem;
import com.belravan.unnayan.utility.OnCallbackMethodListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.recyclerViewExploreInner)
    public RecyclerView recyclerView;



    @BindView(R.id.idSeeMoreTrends)
    Button seeMoreBtn;

    private Context context;

    private AlbumsAdapter gridAdapter;
    private List<ExploreDataItem> exploreDataItems = new ArrayList<>();
    private Typeface fontBold;

    public SearchGroupHolder(View itemView, SearchAdapter.ExploreClickListener listener, List<Object> item) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();

        // Any ArrayList element in the caller's list becomes the group list, and if there are
        // several the last one wins. The cast is unchecked and assumes the elements are
        // ExploreDataItem. No copy is made, so later appends also change the caller's list.
        // Without such an element the field keeps its own empty list.
        for (Object s : item
        ) {
            if (s instanceof ArrayList) {
                exploreDataItems = (List<ExploreDataItem>) s;

            }
        }

        gridAdapter = new AlbumsAdapter(listener);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Twelve dp of spacing with includeEdge set gives equal gaps at the outer edges and
        // between the two columns; see the decoration below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Belravan.dpToPx(12), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setPadding(16, 0, 16, 0);
        recyclerView.setAdapter(gridAdapter);

        seeMoreBtn.setVisibility(View.VISIBLE);
        seeMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself on the first tap, and nothing in this class shows it
                // again. Each holder therefore requests at most one extra page.
                seeMoreBtn.setVisibility(View.GONE);

                // The current item count is used as the skip value, so the server is asked for
                // items after those already shown. For example, with 6 shown it skips 6 and asks
                // for up to 20.
                fetchSeeMoreResults(exploreDataItems.size());
            }
        });

        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }


    /**
     * Requests up to 20 more featured groups after skipLimit entries, using the account id from
     * SharedPref. On success it parses the groups and appends them to the shared list.
     */
    private void fetchSeeMoreResults(int skipLimit) {
        ServerInterface.fetchHomeGroupSearchMore(context, "grp_featured_a_m", SharedPref.getAccountId(context), skipLimit, 20, new OnCallbackMethodListener() {
            @Override
            public void run(final Boolean error, final String data) {
                // When the error flag is set, the list is left unchanged and a generic failure
                // dialog is shown.
                if (error) {
                    Belravan.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorDialog(context, context.getString(R.string.generic_failed_message_header), context.getString(R.string.generic_failed_message), context.getString(R.string.generic_failed_dialog_button_default_text));
                        }
                    });
                    return;
                }
                Belravan.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(data);
                            // Groups are expected in the array at data.final. A missing key, or a
                            // missing field in any entry read by getString below, throws
                            // JSONException, which stops parsing and lands in the catch.
                            JSONArray jarray = jobj.getJSONObject("data").getJSONArray("final");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jsonObject = jarray.getJSONObject(i);

                                ExploreDataItem dataItem = new ExploreDataItem();
                                dataItem.setName(jsonObject.getString("name"));
                                dataItem.setCode(jsonObject.getString("code"));
                                dataItem.setGpic(jsonObject.getString("gpic"));
                                dataItem.setId(jsonObject.getString("_id"));
                                dataItem.setSize(jsonObject.getString("size"));


                                // Items parsed before a failing entry are still added and are
                                // notified from the exception handler.
                                exploreDataItems.add(dataItem);
                            }

                            // Adding to the shared list alone does not redraw the grid. This
                            // refresh makes getItemCount and onBindViewHolder pick up the new
                            // entries.
                            gridAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            gridAdapter.notifyDataSetChanged();
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Belravan.showErrorDialog(context, context.getString(R.string.generic_failed_message_header), context.getString(R.string.generic_failed_message), context.getString(R.string.generic_failed_dialog_button_default_text));
                                }
                            });
                        }

                    }
                });
            }
        });
    }




    /**
     * Keeps no data of its own: it renders the holder's exploreDataItems with the holder's
     * fontBold, so the item count follows the shared list's size.
     */
    public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

        private SearchAdapter.ExploreClickListener listener;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, count;
            public ImageView thumbnail;
            private CardView cardView;
            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.group_title);
                count = (TextView) view.findViewById(R.id.group_member_count);
                thumbnail = (ImageView) view.findViewById(R.id.group_img);
                cardView = (CardView) view.findViewById(R.id.group_join_button_card);
            }
        }


        public AlbumsAdapter(SearchAdapter.ExploreClickListener listener) {
            this.listener =listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_item_gridview, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AlbumsAdapter.MyViewHolder holder, final int position) {
            final ExploreDataItem dataItem = exploreDataItems.get(position);
            holder.title.setTypeface(fontBold);
            holder.title.setText(dataItem.getName());
            holder.count.setText(dataItem.getSize()+" Learners");

            // loading album cover using Glide library
            Glide.with(holder.itemView).load(dataItem.getGpic()).into(holder.thumbnail);
            // Only the join card reacts to taps. It reports the position and item captured at bind
            // time to the listener's onJoinClick.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onJoinClick(position,holder.itemView,dataItem);
                }
            });

        }

        @Override
        public int getItemCount() {
            return exploreDataItems.size();
        }
    }
    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Take spanCount 2 and spacing 24 px. Column 0 gets left 24 and right 12, and column 1
            // gets left 12 and right 24, so the outer edges and the inner gap (12 + 12) are all
            // 24. Integer division rounds down, so a spacing not divisible by spanCount can leave
            // gaps that differ by a pixel.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top margin. Later rows are separated by the bottom
                // margin of the row above, which is spacing plus 4 dp.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing + Belravan.dpToPx(4); // item bottom
            } else {
                // Without edges, the same 24 px example gives column 0 left 0 and right 12, and
                // column 1 left 12 and right 0. Only the inner gap is 24, and the first row gets
                // no top margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
