/*
 * Lists payment modes as rows that pair labels[i] with icons[i] and a radio, with at most one row
 * selected. A tap on the row or its radio updates the selected index and rebinds the old and new
 * rows. It then calls onPaymentModeSelected on the context when that context is a
 * PaymentModeSelectFee, which can read getSelectedItem.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PaymentModeSelectFee;

import java.util.List;

/**
 * Payment modes as single-choice rows (label and icon). getSelectedItem gives the index of the
 * chosen row, or -1 before any is chosen.
 */
public class PaymentModeSelectAdapter extends RecyclerView.Adapter<PaymentModeSelectAdapter.ModeHolder> {

    private final Context context;
    private final List<String> labels;
    private final List<Integer> icons;
    /**
     * -1 means nothing is chosen yet. No row index equals it, so every radio starts unchecked.
     */
    private int selectedItem = -1;

    /**
     * Labels and icons are read at the same index, and labels alone sets the row count, so icons
     * needs at least as many entries as labels.
     */
    public PaymentModeSelectAdapter(Context context, List<String> labels, List<Integer> icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    /**
     * Returned boxed; the value is the chosen index, or -1 before any pick.
     */
    public Integer getSelectedItem() {
        return selectedItem;
    }

    @NonNull
    @Override
    public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModeHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ModeHolder holder, int position) {
        holder.label.setText(labels.get(position));
        holder.icon.setImageResource(icons.get(position));
        holder.radio.setChecked(position == selectedItem);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class ModeHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final ImageView icon;
        final RadioButton radio;

        ModeHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.payment_mode_label);
            icon = (ImageView) view.findViewById(R.id.payment_mode_icon);
            radio = (RadioButton) view.findViewById(R.id.payment_mode_radio);
            View.OnClickListener select = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a row being removed or not yet laid out is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int previous = selectedItem;
                    selectedItem = getAdapterPosition();
                    // On the first pick there is no previous row to clear, so -1 is never passed
                    // to notifyItemChanged.
                    if (previous != -1) {
                        notifyItemChanged(previous);
                    }
                    notifyItemChanged(selectedItem);
                    // The host is notified only after the new index is stored, so reading
                    // getSelectedItem from the callback gives the new row.
                    if (context instanceof PaymentModeSelectFee) {
                        ((PaymentModeSelectFee) context).onPaymentModeSelected();
                    }
                }
            };
            // The same listener is set on the row and on the radio, so a tap on either selects the
            // row.
            view.setOnClickListener(select);
            radio.setOnClickListener(select);
        }
    }
}
