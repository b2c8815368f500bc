/*
 * Binds each Transaction, by its position in the given list, to four text views in a row inflated
 * from item_passbook.
 */
package com.belravan.unnayan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Transaction;

import java.text.DateFormat;
import java.util.List;

/** Passbook rows: what the payment was, to whom, when, and the amount. */
public class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.TransactionHolder> {

    private final Context context;
    private final List<Transaction> transactions;
    /**
     * Medium date style for the default locale, created once per adapter and reused for every row.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public PassbookAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @NonNull
    @Override
    public TransactionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TransactionHolder(LayoutInflater.from(context).inflate(R.layout.item_passbook, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        holder.type.setText(transaction.getType());
        holder.receiver.setText(transaction.getReceiver());
        // A missing date shows as an empty string instead of being formatted. Because text is
        // always set, a reused holder never keeps the previous row's date.
        holder.date.setText(transaction.getDate() == null ? "" : dateFormat.format(transaction.getDate()));
        holder.amount.setText(transaction.getAmount());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * The four views are looked up once when the holder is created, so binding only sets text.
     */
    static class TransactionHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView receiver;
        final TextView date;
        final TextView amount;

        TransactionHolder(View view) {
            super(view);
            type = (TextView) view.findViewById(R.id.passbook_type);
            receiver = (TextView) view.findViewById(R.id.passbook_receiver);
            date = (TextView) view.findViewById(R.id.passbook_date);
            amount = (TextView) view.findViewById(R.id.passbook_amount);
        }
    }
}
