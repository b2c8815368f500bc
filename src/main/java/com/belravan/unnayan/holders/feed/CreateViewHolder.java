/*
 * Holder for the feed's compose row: it binds the profile picture and prompt text, and a tap
 * anywhere on the row asks the FeedsListener to start a new post.
 */
package com.belravan.unnayan.holders.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.feed.FeedsListener;

public class CreateViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.imageView_profile) public ImageView mProfileImageView;
    @BindView(R.id.comment_text) public TextView mNewText;

    public CreateViewHolder(View view, @Nullable final FeedsListener mFeedsListener) {
        super(view);
        ButterKnife.bind(this, view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then the tap does nothing. No position is read;
                // only the callback fires.
                if (mFeedsListener != null) mFeedsListener.onNewCreate();
            }
        });
    }
}
