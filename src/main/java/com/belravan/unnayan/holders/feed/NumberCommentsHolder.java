/*
 * Exposes the comment-count TextView of a row for an adapter to fill.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;

public class NumberCommentsHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.text_number_of_comments)
    public TextView textViewNoComments;

    public NumberCommentsHolder(View itemView) {
        super(itemView);
        // Assigns textViewNoComments; until this call the field is null.
        ButterKnife.bind(this, itemView);
    }

}
