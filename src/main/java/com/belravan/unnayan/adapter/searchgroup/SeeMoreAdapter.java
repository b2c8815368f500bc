/*
 * Lists groups as rows with a rounded picture, a name and a member count, reading each row from a
 * list the caller supplies. add and clear change that same list object, so the caller's list sees
 * the change, and they then notify the RecyclerView. A row tap reaches the listener with the
 * adapter position, and getItem turns that position back into its ParcelableHelper.
 */
package com.belravan.unnayan.adapter.searchgroup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.ParcelableHelper;
import com.belravan.unnayan.helper.glide.GlideApp;

import java.util.ArrayList;

public class SeeMoreAdapter extends RecyclerView.Adapter<SeeMoreAdapter.ResultViewHolder> {

    /**
     * Per-instance listener passed to the constructor; the holder reads it from here.
     */
    private onRecommendedGroupsClickListener listener;
    private final int cornerRadius;
    /**
     * This is the caller's list itself, not a copy; a null list shows as zero rows, but add, clear
     * and getItem need it to be non-null.
     */
    private ArrayList<ParcelableHelper> myList;
    private Context context;

    public SeeMoreAdapter(Context context1, ArrayList<ParcelableHelper> myList1, onRecommendedGroupsClickListener listener1) {
        context = context1;
        myList = myList1;
        cornerRadius = context1.getResources().getDimensionPixelSize(R.dimen.keyline_4x);
        listener = listener1;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context given to the constructor must be an Activity; any other context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.row_explore_list_item, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        ParcelableHelper groupDetail = myList.get(position);
        String imageUrl = groupDetail.getImageURl();
        // All four corners are rounded here, and the plain round placeholder shows while the
        // picture loads.
        GlideApp.with(holder.itemView)
                .load(imageUrl)
                .transforms(new CenterCrop(), new RoundedCorners(cornerRadius))
                .placeholder(R.drawable.bg_dark_cream_round)
                .into(holder.imageView);

        holder.groupNameTextView.setText(groupDetail.getGroupName());
        holder.group_member_count.setText(context.getString(R.string.explore_group_members, groupDetail.getGroupSize()));
    }

    @Override
    public int getItemCount() {
        return myList != null ? myList.size() : 0;
    }

    public void add(ParcelableHelper groupDetail) {
        int position = myList.size();
        myList.add(groupDetail);
        notifyItemInserted(position);
    }

    /**
     * Empties the shared list and redraws everything, since every row goes at once.
     */
    public void clear() {
        myList.clear();
        notifyDataSetChanged();
    }

    public ParcelableHelper getItem(int position) {
        return myList.get(position);
    }

    public interface onRecommendedGroupsClickListener {
        void onItemClick(int i, View view);
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView groupNameTextView, group_member_count;
        LinearLayout joinGroup;

        ResultViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.group_img);
            groupNameTextView = itemView.findViewById(R.id.group_title);
            group_member_count = itemView.findViewById(R.id.group_member_count);
            joinGroup = itemView.findViewById(R.id.group_join_button);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while
                    // the adapter has pending changes, so a listener must check the position
                    // before passing it to getItem.
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition(), itemView);
                }
            });

        }
    }
}
