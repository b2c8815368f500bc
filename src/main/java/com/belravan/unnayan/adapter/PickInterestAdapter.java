/*
 * Shows interests as checkable chips. Each chip's checked state is worked out at bind time from
 * whether the interest's id is in selectedIds. A tap passes only the view and position to the
 * listener. updateData swaps in both lists and rebinds every row, which is how a changed selection
 * reaches the chips.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.onboarding.UserInterests;

import java.util.ArrayList;
import java.util.List;

/**
 * Interest chips (CheckedTextView), checked when their id is among the selected ids. A tap is only
 * reported; the listener toggles the chip and keeps the selection.
 */
public class PickInterestAdapter extends RecyclerView.Adapter<PickInterestAdapter.InterestHolder> {

    public interface OnInterestPickListener {
        void onInterestPick(View view, int position);
    }

    private final Context context;
    private final OnInterestPickListener listener;
    /**
     * Both lists start empty, so the adapter shows no rows before the first updateData.
     */
    private List<UserInterests> interests = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();

    public PickInterestAdapter(Context context, OnInterestPickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given lists themselves rather than copies, so later changes to them show on the
     * next rebind.
     */
    public void updateData(List<UserInterests> interests, List<String> selectedIds) {
        this.interests = interests;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InterestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InterestHolder(LayoutInflater.from(context).inflate(R.layout.item_pick_interest, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InterestHolder holder, int position) {
        UserInterests interest = interests.get(position);
        holder.chip.setText(interest.getName());
        // contains compares ids with equals, so a chip is checked when its id equals any selected
        // id string.
        holder.chip.setChecked(selectedIds.contains(interest.getId()));
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    class InterestHolder extends RecyclerView.ViewHolder {
        final CheckedTextView chip;

        InterestHolder(View view) {
            super(view);
            // The cast uses the whole inflated view, so the root of item_pick_interest must itself
            // be a CheckedTextView.
            chip = (CheckedTextView) view;
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a row being removed or not laid out, and taps with no listener, are
                    // ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
                        listener.onInterestPick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
