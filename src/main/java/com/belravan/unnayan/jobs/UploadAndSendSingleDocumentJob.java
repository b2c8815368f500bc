package com.belravan.unnayan.jobs;

import android.database.sqlite.SQLiteDatabase;

import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.model.GroupChat;

/**
 * Persistent job that uploads a document message's file (its file detail's local URL) the same
 * way as UploadAndSendSingleImageOrAudioJob, stores the returned mask URL as the file detail's URL
 * and then sends the message.
 */
public class UploadAndSendSingleDocumentJob extends UploadAndSendSingleImageOrAudioJob {
    public static final String TAG = UploadAndSendSingleDocumentJob.class.getSimpleName();

    public UploadAndSendSingleDocumentJob(GroupChat groupChat) {
        super(groupChat, getJobId(groupChat));
    }

    public static String getJobId(GroupChat groupChat) {
        return TAG + groupChat.getId();
    }

    @Override
    protected String getLocalPath() {
        return mGroupChat.getGroupChatFileDetail().getURLLocal();
    }

    @Override
    protected int getUploadTokenPath() {
        return R.string.CHAT_DOCUMENT_UPLOAD_TOKEN_URL;
    }

    @Override
    protected String getUploadMode() {
        return "document";
    }

    @Override
    protected void applyRemoteUrl(SQLiteDatabase db, String maskUrl) throws Exception {
        mGroupChat.getGroupChatFileDetail().setURL(maskUrl);
        if (GroupMessageContract.updateMessageFileObjectText(db, mGroupChat.getId(), mGroupChat.getGroupChatFileDetail().getFileJson()) != 1)
            throw new Exception("Failed to store the uploaded document's URL");
    }
}
