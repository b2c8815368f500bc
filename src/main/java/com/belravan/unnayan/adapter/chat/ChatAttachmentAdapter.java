/*
 * Feeds a fixed three-row attachment menu for camera, gallery and documents into a RecyclerView,
 * building each row from parallel resource-id arrays indexed by adapter position. Row clicks go to
 * the listener with the row's current position. updatePermissionDetail swaps one row's subtitle to
 * a no-permission text and redraws only that row. The three arrays must keep the same length and
 * order, because getItemCount counts titles alone while onBindViewHolder indexes all three.
 */
package com.belravan.unnayan.adapter.chat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;

public class ChatAttachmentAdapter extends RecyclerView.Adapter<ChatAttachmentAdapter.AttachmentViewHolder> {

    private ChatAttachmentListener listener;
    private Context context;

    /*CAMERA, GALLERY, DOCUMENT*/
    private int[] titles = {R.string.attachment_camera, R.string.attachment_gallery, R.string.attachment_documents};
    /**
     * Only subtitles changes after construction, through updatePermissionDetail.
     */
    private int[] subtitles = {R.string.attachment_camera_long, R.string.attachment_gallery_long, R.string.attachment_documents_long};
    private int[] icons = {R.drawable.ic_camera, R.drawable.ic_gallery, R.drawable.ic_document};

    public ChatAttachmentAdapter(Context context, ChatAttachmentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_attachment, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        holder.icon.setImageResource(icons[position]);
        // The MULTIPLY filter tints the icon with greyish_brown on every bind, so a recycled
        // holder always shows the same tint.
        holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.greyish_brown), PorterDuff.Mode.MULTIPLY);
        holder.title.setText(titles[position]);
        holder.subTitle.setText(subtitles[position]);
    }

    @Override
    public int getItemCount() {
        // With the three entries above this returns 3.
        return (titles == null) ? 0 : titles.length;
    }

    /*IN CASE PERMISSION REJECTED BY USER*/
    public void updatePermissionDetail(int position, boolean allow) {
        // A position other than 0, 1 or 2 matches no case and leaves subtitles unchanged, but
        // notifyItemChanged below still runs for it.
        switch (position) {
            case 0:
                if (allow) {
                    subtitles[position] = R.string.attachment_camera_long;
                } else {
                    subtitles[position] = R.string.attachment_camera_long_no_permission;
                }
                break;
            case 1:
                if (allow) {
                    subtitles[position] = R.string.attachment_gallery_long;
                } else {
                    subtitles[position] = R.string.attachment_gallery_long_no_permission;
                }
                break;
            case 2:
                if (allow) {
                    subtitles[position] = R.string.attachment_documents_long;
                } else {
                    subtitles[position] = R.string.attachment_documents_long_no_permission;
                }
                break;
        }
        // Rebinding just this row picks up the new id, e.g. position 1 with allow false then shows
        // attachment_gallery_long_no_permission.
        notifyItemChanged(position);
    }

    public interface ChatAttachmentListener {
        void onAttachmentClick(int position, View view);

        void onChatAttachmentDismiss();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageView_attachment)
        ImageView icon;
        @BindView(R.id.textView_title)
        TextView title;
        @BindView(R.id.textView_subheading)
        TextView subTitle;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            // This fills the three annotated view fields from itemView, and it must run before
            // onBindViewHolder reads them.
            ButterKnife.bind(AttachmentViewHolder.this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, not captured at bind. NO_POSITION
                        // means the holder has no current adapter position, so the click is
                        // dropped rather than passed on.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onAttachmentClick(adapterPosition, v);
                    }
                }
            });

        }
    }
}
