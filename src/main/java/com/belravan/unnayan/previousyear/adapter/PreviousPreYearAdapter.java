/*
 * Lists previous-year entries as collapsible rows, each with a heading, a count and a nested list
 * of sub items. Expanded state is stored in expandedArray, keyed by adapter position. A tap flips
 * that flag and updates the panel and arrow directly, while onBindViewHolder reads the same flag
 * to restore the state when a holder is reused. Each bind builds a fresh
 * PreviousPreYearExpandedAdapter for the row's sub list and attaches it to the row's nested
 * RecyclerView. The count label depends on the fragment id passed to the constructor.
 */
package com.belravan.unnayan.previousyear.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearDataModel;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearSubDataModel;

import java.util.ArrayList;
import java.util.List;

public class PreviousPreYearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PreviousYearDataModel> list=new ArrayList<>();
    /**
     * Missing keys read as false, so every row starts collapsed until it is tapped.
     */
    private SparseBooleanArray expandedArray = new SparseBooleanArray();
    private Context context;
    Typeface fontBold;
    int fragment_id=0;
    PreviousPreYearExpandedAdapter adapter;


    public PreviousPreYearAdapter(List<PreviousYearDataModel> list, Context context,int frag_id){
        this.context=context;
        this.list=new ArrayList<>();
        this.list=list;
        // onBindViewHolder compares this only with 1111; any other id gives the sample papers
        // label.
        this.fragment_id=frag_id;
        expandedArray.clear();
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if(list==null){
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(list==null){
            return;
        }
        PreviousYearDataModel data=list.get(position);
        PreviousPreYearViewHolder itemHolder=(PreviousPreYearViewHolder)holder;
        itemHolder.txtYear.setText(data.getHead());
        // For a count of 5 the text reads "5 Subjects" when fragment_id is 1111 and "5 Sample
        // Papers" otherwise.
        if(fragment_id==1111){
            itemHolder.txtSubCount.setText(data.getCount().toString()+" Subjects");

        }else{
            itemHolder.txtSubCount.setText(data.getCount().toString()+" Sample Papers");

        }


        // Both branches set visibility and icon so a recycled holder does not keep the previous
        // row's expanded look.
        if(expandedArray.get(position)){
            itemHolder.layoutExpand.setVisibility(View.VISIBLE);
            itemHolder.imgExpand.setImageResource(R.drawable.ic_keyboard_arrow_up);
        }else {
            itemHolder.layoutExpand.setVisibility(View.GONE);
            itemHolder.imgExpand.setImageResource(R.drawable.ic_keyboard_arrow_down);
        }

        // The nested list is rebuilt on every bind, collapsed rows included, so its contents are
        // already in place when the row is expanded.
        initRecyclerView(data.getData(),itemHolder.expandRecyclerView,adapter,context,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent,  int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.previous_previous_year_items, parent, false);
        return new PreviousPreYearViewHolder(viewGroup);
    }

    private void initRecyclerView(List<PreviousYearSubDataModel> dataList,
                                  RecyclerView detailsRecyclerView, PreviousPreYearExpandedAdapter adapter, Context context,int pos) {
        // A new LinearLayoutManager is set on each bind, replacing the one left from the holder's
        // previous row.
        detailsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The decoration is added only once, so a recycled holder's nested list keeps a single
        // margin across rebinds.
        if (detailsRecyclerView.getItemDecorationCount() == 0) {
            detailsRecyclerView.addItemDecoration(new RecyclerViewMargin(context.getResources().getDimensionPixelSize(R.dimen.keyline_0x)));
        }
        // The inner list does not take part in nested scrolling, which leaves scrolling to the
        // outer list.
        detailsRecyclerView.setNestedScrollingEnabled(false);
        // The row position is passed on to the nested adapter together with that row's sub items.
        PreviousPreYearExpandedAdapter papersAdapter = new PreviousPreYearExpandedAdapter(dataList, context,pos);
        detailsRecyclerView.setAdapter(papersAdapter);
        papersAdapter.notifyDataSetChanged();
    }

     public class PreviousPreYearViewHolder extends RecyclerView.ViewHolder{


         @BindView(R.id.txt_year)
         TextView txtYear;
         @BindView(R.id.txt_sub_count)
         public TextView txtSubCount;
         @BindView(R.id.layoutExpand)
         RelativeLayout layoutExpand;
         @BindView(R.id.img_expand)
         public ImageView imgExpand;
         @BindView(R.id.expandRecyclerView)
         RecyclerView expandRecyclerView;

         public PreviousPreYearViewHolder(@NonNull View itemView) {
             super(itemView);
             ButterKnife.bind(this, itemView);

         }

         @OnClick(R.id.holder)
         void itemHolderClick(){
             // The current adapter position is the key. For a collapsed row at position 2, the
             // first tap stores true under 2 and shows the panel, and the next tap stores false
             // and hides it. The views are changed directly without notifying the adapter, so the
             // tap causes no rebind.
             if(expandedArray.get(getAdapterPosition())){
                 expandedArray.put(getAdapterPosition(), false);
                 layoutExpand.setVisibility(View.GONE);
                 imgExpand.setImageResource(R.drawable.ic_keyboard_arrow_down);
             }else {
                 expandedArray.put(getAdapterPosition(), true);
                 layoutExpand.setVisibility(View.VISIBLE);
                 imgExpand.setImageResource(R.drawable.ic_keyboard_arrow_up);
             }
         }

     }
}
