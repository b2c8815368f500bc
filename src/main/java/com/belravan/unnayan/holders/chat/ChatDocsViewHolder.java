/*
 * View holder for a document message row in a chat list. Its bound views show the document icon,
 * file name, download button and progress widgets, and each tap is passed to the shared
 * ChatListener. Every handler looks up the row's GroupChat in the shared SortedList using
 * getAdapterPosition() at click time, so the chat it passes is whatever sits at that position
 * then. Three different views all report the same cancel callback. Exceptions raised during a
 * callback are logged and dropped rather than propagated.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.utility.CustomLog;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class ChatDocsViewHolder extends ChatBaseViewHolder {

    @BindView(R.id.chat_doc_icon)           public ImageView docIcon;


    @BindView(R.id.cancel_download)         public ImageButton chatCancelImageButton;
    @BindView(R.id.donutProgressWithPercentage)
    public DonutProgress   chatProgressPercentageDonut;
    @BindView(R.id.dummyProgressBar)
    public ProgressBar chatProgressBar;

    @BindView(R.id.downloadButton)          public ImageButton buttonDownloadImage;

    @BindView(R.id.chat_docs_file_name)     public TextView    fileName;

    @BindView(R.id.doc_image_icon_container)public LinearLayout docContainer;

    private static final String TAG = ChatDocsViewHolder.class.getCanonicalName();

    public ChatDocsViewHolder(View itemView, ChatListener chatListener, SortedList<GroupChat> sortedList) {
        super(itemView, chatListener, sortedList);
    }

    /**
     * Tapping the icon container reports a document click. Any exception is only logged, so the
     * tap is silently ignored; examples are a NO_POSITION index into the sorted list or a null
     * listener.
     */
    @OnClick(R.id.doc_image_icon_container)
    void onDocsClick(View view){
        try {
            chatListener.onDocsClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnLongClick(R.id.doc_image_icon_container)
    boolean onDocsLongClick(View view){
        try {
            chatListener.onDocsLongClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
            return true;
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
            return false;
        }
    }

    @OnClick(R.id.cancel_download)
    void onAudioCancelClick(View view){
        try {
            chatListener.onDocsCancelClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    /**
     * The progress donut also acts as a cancel control, reporting the same onDocsCancelClick as
     * the cancel button and the progress bar below.
     */
    @OnClick(R.id.donutProgressWithPercentage)
    void onAudioDonutCancelClick(View view){
        try {
            chatListener.onDocsCancelClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnClick(R.id.dummyProgressBar)
    void onAudioDummyCancelClick(View view){
        try {
            chatListener.onDocsCancelClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }

    @OnClick(R.id.downloadButton)
    void onAudioDownloadUploadClick(View view){
        try {
            chatListener.onDocsDownloadUploadClick(getAdapterPosition(), view, sortedList.get(getAdapterPosition()));
        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getMessage());
        }
    }
}
