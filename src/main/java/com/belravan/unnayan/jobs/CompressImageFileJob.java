/*
 * Background job that compresses a chat image message's local file, stores the compressed path in
 * the message database and then queues the upload job. Each successful run ends by queueing
 * UploadAndSendSingleImageOrAudioJob, so non-image messages pass straight through to upload. Any
 * failed check throws, which lets the job queue retry. Once retries run out, onCancel marks the
 * message as failed in the database and posts the same status on the EventBus.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.eventbus.GroupMessageMediaUpdated;
import com.belravan.unnayan.eventbus.MessageSentStatusEvent;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.utility.ImageCompression;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;

public class CompressImageFileJob extends Job {
    public static final String TAG = CompressImageFileJob.class.getSimpleName();
    private static final int PRIORITY = JobPriority.HIGH;
    /**
     * Static, so it is not part of the persisted job state; it is read from the application
     * singleton when the class loads.
     */
    private static Context mContext = Belravan.getInstance().getApplicationContext();
    private final String mCompressedImagePath;
    private final String mFileExtension;
    private GroupChat mGroupChat;

    public CompressImageFileJob(GroupChat groupChat, String newCompressedFilePath, String fileExtension) {
        // Persisted to disk, grouped by chat group id so that jobs for the same chat run one at a
        // time, and tagged with the per-message id from getJobId so the queue can address this
        // job.
        super(new Params(PRIORITY)
                .persist()
                .groupBy(groupChat.getGroupId())
                .addTags(getJobId(groupChat))
        );
        mGroupChat = groupChat;
        mCompressedImagePath = newCompressedFilePath;
        mFileExtension = fileExtension;
    }

    /**
     * Class name plus message id; for example, id 42 gives CompressImageFileJob42.
     */
    public static String getJobId(GroupChat groupChat) {
        return TAG + groupChat.getId();
    }


    @Override
    public void onAdded() {
        Log.v(TAG, "OnAdded " + getJobId(mGroupChat));
    }

    @Override
    public void onRun() throws Throwable {
        Log.v(TAG, "FirstLine : OnRun " + getJobId(mGroupChat));
        String localUri = mGroupChat.getLocalMediaPath();
        // only image messages (content type 2) get compressed
        if (mGroupChat.getMessageContentType() == 2) {

            File file = new File(localUri);
            if (file.length() == 0)
                throw new Exception("Compressed file blank");

            Boolean result = new ImageCompression(mContext).compress(localUri, mCompressedImagePath);
            if (!result)
                throw new Exception("Failed to compress image!");

            if (!(new File(mCompressedImagePath).exists()))
                throw new Exception("compression improper!");

            if ((new File(mCompressedImagePath).length() == 0))
                throw new Exception("compression improper!");


            // Any count other than exactly one updated row throws, so the job retries instead of
            // moving on to upload.
            if (GroupMessageContract.updateMessageLocalUri(MessageDbHelper.getInstance().getWritableDatabase(), mGroupChat.getId(), mCompressedImagePath) != 1)
                throw new Exception("Failed to update the URL in the database");

            // Set only after the database write succeeds, so memory and database agree before
            // listeners receive the event.
            mGroupChat.setLocalMediaPath(mCompressedImagePath);
            EventBus.getDefault().post(new GroupMessageMediaUpdated(mGroupChat));
        }
        Belravan.getInstance().getJobManager().addJob(new UploadAndSendSingleImageOrAudioJob(mGroupChat));
        Log.v(TAG, "LastLine : OnRun " + getJobId(mGroupChat));

    }

    @Override
    protected void onCancel() {
        // -1 marks the message as failed to send
        GroupMessageContract.updateMessageSentStatus(MessageDbHelper.getInstance().getMyReadableDataBase(), mGroupChat.getId(), -1);
        EventBus.getDefault().post(new MessageSentStatusEvent(mGroupChat, -1));
        Log.v(TAG, "OnCancel " + getJobId(mGroupChat));
    }

    @Override
    public int getRetryLimit() {
        // Once this many attempts have failed, the queue stops retrying and calls onCancel.
        return 2;
    }
}
