/*
 * View holder for an image message row. It exposes the image, cancel button, progress widgets and
 * download button, and passes taps to the shared ChatListener with the GroupChat found in the
 * SortedList at the current adapter position. The cancel button, progress donut and progress bar
 * all report onImageCancelClick, so one callback handles cancellation from any of them. Exceptions
 * raised while resolving the row or calling the listener are logged under TAG and swallowed.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.utility.CustomLog;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class ChatImageViewHolder extends ChatBaseViewHolder {


    @BindView(R.id.imageChatImageView) public ImageView chatImageView;

    @BindView(R.id.cancel_download) public ImageButton chatCancelImageButton;

    @BindView(R.id.donutProgressWithPercentage)
    public DonutProgress chatImageDonutProgress;

    @BindView(R.id.dummyProgressBar) public ProgressBar chatImageProgressDummy;

    @BindView(R.id.downloadButton)          public ImageButton buttonDownloadImage;

    private static final String TAG = ChatImageViewHolder.class.getCanonicalName();

    public ChatImageViewHolder(View itemView, ChatListener chatListener, SortedList<GroupChat> sortedList) {
        super(itemView, chatListener, sortedList);
    }

    /**
     * Reads getAdapterPosition() for both the index argument and the list lookup. A stale position
     * (NO_POSITION, -1) makes SortedList.get throw, which lands in the catch instead of crashing.
     */
    @OnClick(R.id.imageChatImageView)
    void onImageClick(View view){
        try {
            chatListener.onImageClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnLongClick(R.id.imageChatImageView)
    boolean onImageLongClick(View view){
        try {
            chatListener.onImageLongClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
            return true;
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
            return false;

        }
    }

    @OnClick(R.id.cancel_download)
    void onImageCancelClick(View view){
        try {
            chatListener.onImageCancelClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnClick(R.id.donutProgressWithPercentage)
    void onImageDonutCancelClick(View view){
        try {
            chatListener.onImageCancelClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    /**
     * The progress bar, like the donut above, acts as another cancel control.
     */
    @OnClick(R.id.dummyProgressBar)
    void onImageProgressCancelClick(View view){
        try {
            chatListener.onImageCancelClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnClick(R.id.downloadButton)
    void onImageDownloadUploadClick(View view){
        try {
            chatListener.onImageDownloadUploadClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }
}
