package com.belravan.unnayan.adapter.chat;

import android.content.Context;
import android.view.View;

import com.belravan.unnayan.helper.DbHelperFunctions;
import com.belravan.unnayan.holders.chat.ChatDocsViewHolder;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.GroupChatFileDetail;

/**
 * Helper to populate Bindings for Docs View Holder Views in ChatRecyclerViewAdapter
 */

public class ChatDocsAdapterHelper {
    private static final String TAG = ChatDocsAdapterHelper.class.getCanonicalName();

    /**
     * Expects the chat to carry a file detail; name and type icon are set before the state
     * branches, which then only change visibility.
     */
    public static void bindDocsViewHolder(Context context, ChatDocsViewHolder holder, GroupChat docsChat, int position){
        final GroupChatFileDetail groupChatFileDetail = docsChat.getGroupChatFileDetail();
        /*DETAILS*/
        holder.fileName.setText(groupChatFileDetail.getFileName());
        int imgId = GroupChatFileDetail.getIconResourceForDoc(groupChatFileDetail.getFileType());
        holder.docIcon.setImageResource(imgId);
        //CHECK IF IT'S A SENT MESSSAGE
        if (docsChat.getMessageDirectionType() == 1){//it's a sent message
            bindSentDocs(holder, docsChat, position, groupChatFileDetail);
        } else {//it's a received file
            bindReceivedDocs(holder, docsChat, position, groupChatFileDetail);
        }
    }

    /*SENT MESSAGES*/
    private static void bindSentDocs(ChatDocsViewHolder holder, GroupChat docsChat, int position, GroupChatFileDetail groupChatFileDetail){
        //check if sent status not sending
        if (docsChat.getSentStatus() == -1){//ERROR DURING SENDING
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
            holder.docIcon.setVisibility(View.GONE);
        } else if (docsChat.getSentStatus() == 2){//ALREADY SENT SUCCESSFULLY
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.GONE);
            holder.docIcon.setVisibility(View.VISIBLE);
        } else {//MIGHT BE IN MIDDLE OF SENDING OR YET TO BE SENT
            bindDocWhenNotAlreadyUploaded(holder, docsChat, position);
        }
    }

    /*RECEIVED MESSAGES*/
    private static void bindReceivedDocs(ChatDocsViewHolder holder, GroupChat docsChat, int position, GroupChatFileDetail groupChatFileDetail){
        // Only a null or empty local URL counts as not downloaded; unlike audio, whether the file
        // still exists on disk is not checked.
        if (groupChatFileDetail.getURLLocal() == null || groupChatFileDetail.getURLLocal().isEmpty()){
            //DOC NOT YET DOWNLOADED, USE SEPARATE HELPER FUNCTION
            bindDocWhenNotAlreadyDownloaded(holder, docsChat, position);
        } else {
            //LOCAL URL FOUND, SHOW THE DOC ICON
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.GONE);
            holder.docIcon.setVisibility(View.VISIBLE);
        }
    }

    /*IF NOT ALREADY DOWNLOADED */
    private static void bindDocWhenNotAlreadyDownloaded(ChatDocsViewHolder holder, GroupChat docsChat, int position){
        // The doc icon is hidden along with the progress views, so a doc that is not downloaded
        // never shows its type icon.
        holder.chatProgressPercentageDonut.setVisibility(View.GONE);
        holder.chatCancelImageButton.setVisibility(View.GONE);
        holder.docIcon.setVisibility(View.GONE);
        holder.chatProgressBar.setVisibility(View.GONE);
        int mediaState = DbHelperFunctions.fetchMediaState(docsChat);
        if (mediaState == 0 || mediaState == -1) {
            //FILE IS NOT YET DOWNLOADED OR A DIFFERENT URL IS PRESENT
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
        } else {
            //FILE IS SOMEWHERE IN DOWNLOADING PROCESS
            holder.buttonDownloadImage.setVisibility(View.GONE);
            // Download status 3 shows the percentage donut with no cancel button; any other
            // in-progress status shows the spinner with cancel.
            if (docsChat.getDownloadStatus() == 3){
                holder.chatProgressPercentageDonut.setVisibility(View.VISIBLE);//SHOW PERCENTAGE PROGRESS
                holder.chatProgressBar.setVisibility(View.GONE);//HIDE PROGRESSBAR BECAUSE DONUT IS SHOWN
            } else {
                holder.chatProgressBar.setVisibility(View.VISIBLE);//SHOW CLASSIC PROGRESSBAR
                holder.chatCancelImageButton.setVisibility(View.VISIBLE);
                holder.chatProgressPercentageDonut.setVisibility(View.GONE);//HIDE DONUT BECAUSE PROGRESSBAR IS SHOWN
            }
            holder.chatProgressPercentageDonut.setProgress(docsChat.getDownloadProgress());
        }
    }

    /*IF NOT ALREADY SENT */
    private static void bindDocWhenNotAlreadyUploaded(ChatDocsViewHolder holder, GroupChat docsChat, int position){
        int uploadState = DbHelperFunctions.fetchUploadMediaState(docsChat);
        if (uploadState == -1 || uploadState == 0) {//FILE IS NOT YET UPLOADED OR A DIFFERENT URL IS PRESENT
            holder.chatProgressBar.setVisibility(View.GONE);
            holder.chatProgressPercentageDonut.setVisibility(View.GONE);
            holder.chatCancelImageButton.setVisibility(View.GONE);
            holder.buttonDownloadImage.setVisibility(View.VISIBLE);
            holder.docIcon.setVisibility(View.GONE);
        } else {
            switch (uploadState) {
                case 1:
                case 2:
                    //FILE IS UPLOADING OR ALREADY IN PROCESS OF UPLOADING FROM OTHER ADAPTER POSITION THREAD
                    holder.chatProgressBar.setVisibility(View.VISIBLE);
                    holder.chatProgressPercentageDonut.setVisibility(View.GONE);
                    holder.chatCancelImageButton.setVisibility(View.VISIBLE);
                    holder.buttonDownloadImage.setVisibility(View.GONE);
                    holder.docIcon.setVisibility(View.GONE);
                    break;
                default:
                    //ANY OTHER STATE: SHOW THE DOC ICON
                    holder.chatProgressBar.setVisibility(View.GONE);
                    holder.chatProgressPercentageDonut.setVisibility(View.GONE);
                    holder.chatCancelImageButton.setVisibility(View.GONE);
                    holder.buttonDownloadImage.setVisibility(View.GONE);
                    holder.docIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
