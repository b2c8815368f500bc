/*
 * Shows a list of image paths as image tiles, loading each with Glide and reporting taps to a
 * listener along with the tapped index and path. Each holder keeps the list and listener the
 * adapter was built with, and resolves the tapped position against that list when clicked.
 */
package com.belravan.unnayan.adapter.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<String> filePaths;
    private GalleryImageClickListener listener;

    public GalleryAdapter(List<String> filePaths, GalleryImageClickListener listener) {
        this.filePaths = filePaths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout's root must be an ImageView, since the holder casts itemView to one.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery_image, parent, false);

        return new GalleryViewHolder(v, filePaths, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        // Each path is loaded with a solid colour placeholder and centre-cropped to fit the tile.
        GlideApp.with(holder.itemView)
                .load(filePaths.get(position))
                .placeholder(R.color.feedBlue)
                .centerCrop()
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return (filePaths == null) ? 0 : filePaths.size();
    }

    public interface GalleryImageClickListener {
        void onGalleryImageClick(int position, String selectedPath);
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public GalleryViewHolder(View itemView, List<String> filePaths, GalleryImageClickListener listener) {
            super(itemView);
            image = (ImageView) itemView;

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. The tap is dropped if the holder is
                    // detached or the list has shrunk below that position.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= filePaths.size()) {
                        return;
                    }

                    if (listener == null) {return;}

                    listener.onGalleryImageClick(position, filePaths.get(position));
                }
            });
        }
    }
}
