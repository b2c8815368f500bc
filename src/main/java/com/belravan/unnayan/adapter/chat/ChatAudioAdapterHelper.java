package com.belravan.unnayan.adapter.chat;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.DbHelperFunctions;
import com.belravan.unnayan.holders.chat.ChatAudioViewHolder;
import com.belravan.unnayan.model.GroupChat;

import java.io.File;
import java.util.Locale;

/**
 * ChatAudioHolder uses this helper to populate the bindings
 */

public class ChatAudioAdapterHelper {

    /**
     * Direction type 1 means a sent message; every other value, not only one specific value, is
     * handled as received.
     */
    public static void bindAudioViewHolder(Context context, ChatAudioViewHolder holder, GroupChat audioChat, int position){
        if (audioChat.getMessageDirectionType() == 1){//SENT MESSAGE
            bindSentAudio(holder, audioChat, position);
        } else {//RECEIVED MESSAGE
            bindReceivedAudio(holder, audioChat, position);
        }
    }

    /*SENT MESSAGES*/
    private static void bindSentAudio(ChatAudioViewHolder holder, GroupChat audioChat, int position){
        //check if sent status not sending
        if (audioChat.getSentStatus() == -1){//ERROR DURING SENDING
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
        } else if (audioChat.getSentStatus() == 2){//ALREADY SENT SUCCESSFULLY
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
        } else {//MIGHT BE IN MIDDLE OF SENDING OR YET TO BE SENT
            bindAudioWhenNotAlreadyUploaded(holder, audioChat, position);
        }
    }

    /*IF NOT ALREADY SENT */
    private static void bindAudioWhenNotAlreadyUploaded(ChatAudioViewHolder holder, GroupChat audioChat, int position){
        int uploadState = DbHelperFunctions.fetchUploadMediaState(audioChat);
        if (uploadState == -1 || uploadState == 0) {//FILE IS NOT YET UPLOADED OR A DIFFERENT URL IS PRESENT
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
        } else {
            switch (uploadState) {
                case 1:
                case 2:
                    //FILE IS UPLOADING OR ALREADY IN PROCESS OF UPLOADING FROM OTHER ADAPTER POSITION THREAD
                    holder.chatProgressBar.setVisibility(View.VISIBLE);
                    holder.chatProgressPercentageDonut.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.GONE);
                    holder.chatCancelImageButton.setVisibility(View.VISIBLE);
                    holder.buttonDownloadImage.setVisibility(View.GONE);
                    break;
                default:
                    //ANY OTHER STATE: SHOW AS PLAYABLE
                    holder.chatProgressBar.setVisibility(View.GONE);
                    holder.chatProgressPercentageDonut.setVisibility(View.GONE);
                    holder.chatCancelImageButton.setVisibility(View.GONE);
                    holder.buttonDownloadImage.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /*RECEIVED MESSAGES*/
    private static void bindReceivedAudio(ChatAudioViewHolder holder, GroupChat audioChat, int position) {
        // A null or empty local path and a path whose file is missing or unreadable both fall back
        // to the download state, so a deleted file is offered for download again.
        if (audioChat.getLocalMediaPath() == null || audioChat.getLocalMediaPath().isEmpty()){
            //AUDIO NOT YET DOWNLOADED, USE SEPARATE HELPER FUNCTION
            bindAudioWhenNotAlreadyDownloaded(holder, audioChat, position);
        } else {
            //LOCAL PATH FOUND, CHECK IF THE FILE IS READABLE
            File file = new File(audioChat.getLocalMediaPath());
            if (file.exists() && file.canRead()) {
                //YES CAN READ
                holder.chatProgressBar.setVisibility(View.GONE);
                holder.chatProgressPercentageDonut.setVisibility(View.GONE);
                holder.chatCancelImageButton.setVisibility(View.GONE);
                holder.buttonDownloadImage.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                //UNABLE TO FIND THE LOCAL MEDIA FILE, DOWNLOAD AGAIN, COULD HAVE BEEN DELETED
                bindAudioWhenNotAlreadyDownloaded(holder, audioChat, position);
            }
        }
    }

    /*IF NOT ALREADY DOWNLOADED */
    private static void bindAudioWhenNotAlreadyDownloaded(ChatAudioViewHolder holder, GroupChat audioChat, int position){
        holder.chatProgressPercentageDonut.setVisibility(View.GONE);
        holder.chatCancelImageButton.setVisibility(View.GONE);
        holder.chatProgressBar.setVisibility(View.GONE);
        holder.pauseButton.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.GONE);
        int mediaState = DbHelperFunctions.fetchMediaState(audioChat);
        if (mediaState == 0 || mediaState == -1) {
            //FILE IS NOT YET DOWNLOADED OR A DIFFERENT URL IS PRESENT
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
        } else {
            //FILE IS SOMEWHERE DOWNLOADING PROCESS
            holder.buttonDownloadImage.setVisibility(View.GONE);
            // Download status 3 shows the percentage donut with no cancel button; any other
            // in-progress status shows the plain spinner with cancel.
            if (audioChat.getDownloadStatus() == 3){
                holder.chatProgressPercentageDonut.setVisibility(View.VISIBLE);//SHOW PERCENTAGE PROGRESS
                holder.chatProgressBar.setVisibility(View.GONE);//HIDE PROGRESSBAR BECAUSE DONUT IS SHOWN
            } else {
                holder.chatProgressBar.setVisibility(View.VISIBLE);//SHOW CLASSIC PROGRESSBAR
                holder.chatCancelImageButton.setVisibility(View.VISIBLE);
                holder.chatProgressPercentageDonut.setVisibility(View.GONE);//HIDE DONUT BECAUSE PROGRESSBAR IS SHOWN
            }
            // The donut progress is set even when the donut is hidden, so it already holds the
            // current value if it is shown later.
            holder.chatProgressPercentageDonut.setProgress(audioChat.getDownloadProgress());
        }
    }

    /********SOUND HANDLING******/
    public static void switchAudioPlayBindings(ChatAudioViewHolder holder, boolean isPlaying) {
        if (isPlaying){
            holder.playButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the row to the stopped look: play button, zero time label and seek bar at 0.
     */
    public static void stopPlayBindings(ChatAudioViewHolder holder){
        holder.playButton.setVisibility(View.VISIBLE);
        holder.pauseButton.setVisibility(View.GONE);
        holder.playTimeTextView.setText(R.string.zero_time);
        // setProgress with animation exists only from API 24 (N); older versions jump without
        // animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.seekBarAudio.setProgress(0, true);
        } else {
            holder.seekBarAudio.setProgress(0);
        }
    }

    /**
     * The time label shows the played position; progress only moves the seek bar and durationMs
     * is unused. positionMs is in milliseconds, e.g. 125000 ms gives 125 s, shown as 02:05.
     */
    public static void updateAudioProgress(ChatAudioViewHolder holder, int progress, int positionMs, int durationMs) {
        long positionSeconds = positionMs / 1000;
        int minutes = (int) (positionSeconds / 60);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.seekBarAudio.setProgress(progress, true);
        } else {
            holder.seekBarAudio.setProgress(progress);
        }

        long seconds = positionSeconds % 60;
        holder.playTimeTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
    }
}
