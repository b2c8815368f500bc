/*
 * Screen that either creates a new video topic in a chapter or edits an existing one, depending on
 * whether a topic was passed in. The static intent builders put the extras that onCreate copies
 * into the @State fields, and the $$Icepick companion saves and restores those fields across
 * recreation. The submit button checks the name, the video link and the PDF link in that order,
 * shows a progress dialog, and hands off to addNewTopic or editNewTopic. Both send their request
 * through ServerInterface.doServerCall with the user's VideoRegister data and the plugin id. On
 * success they set RESULT_OK and finish, and after a token refresh they run themselves again.
 */
package com.belravan.unnayan.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.android.material.textfield.TextInputEditText;

import icepick.State;

import java.net.URL;

import retrofit2.Response;

/**
 * Create mode and edit mode share one layout. Whether mTopic is null is the only switch between
 * them, and it is read in onCreate, in the click handler and for the progress text.
 */
public class VideoAddEditActivity extends BaseActivity {

    /**
     * The topic being edited, or null in create mode, because getCreateIntent never puts
     * KEY_TOPIC.
     */
    @State
    VideoTopics.DataEntity.TopicsEntity mTopic;

    /**
     * Credentials and group data sent with every request; when null, a submit shows the default
     * error dialog and sends nothing.
     */
    @State
    VideoRegister mUserBundle;

    /**
     * Target chapter for a new topic; only create mode uses it, because edits take the chapter id
     * from mTopic.
     */
    @State
    String mChapterId;

    /**
     * Plugin id passed to both the add call and the edit call.
     */
    @State
    String mPluginId;

    public static final String KEY_TOPIC = "key_topic";
    public static final String KEY_CHAPTER_ID = "key_chapter_id";
    public static final String KEY_USER_DETAIL = "key_user_details";
    public static final String PROFILE_ID = "profile_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String GROUP_ID = "group_id";

    /**
     * Builds the edit-mode intent; no chapter id is put because editNewTopic reads it from the
     * topic itself.
     */
    public static Intent getEditIntent(Context context, VideoRegister videoRegisters, VideoTopics.DataEntity.TopicsEntity topicsList, String pluginId){
        Intent intent = new Intent(context, VideoAddEditActivity.class);
        intent.putExtra(VideoAddEditActivity.KEY_TOPIC, topicsList);
        intent.putExtra(VideoAddEditActivity.PLUGIN_ID, pluginId);
        intent.putExtra(VideoAddEditActivity.KEY_USER_DETAIL, videoRegisters);
        return intent;
    }
    /**
     * Builds the create-mode intent; leaving out KEY_TOPIC is what makes onCreate treat the screen
     * as create mode.
     */
    public static Intent getCreateIntent(Context context, VideoRegister videoRegisters, String chapterId, String pluginId){
        Intent intent = new Intent(context, VideoAddEditActivity.class);
        intent.putExtra(VideoAddEditActivity.KEY_USER_DETAIL, videoRegisters);
        intent.putExtra(VideoAddEditActivity.PLUGIN_ID, pluginId);
        intent.putExtra(VideoAddEditActivity.KEY_CHAPTER_ID, chapterId);
        return intent;
    }
    @Override
    public int getLayout() {
        return R.layout.dialog_add_edit_video_topic;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final TextInputEditText editPdf = findViewById(R.id.edit_text_video_topic_pdf);
        final TextInputEditText editVideo = findViewById(R.id.edit_text_video_topic_video);
        final TextInputEditText editDesc = findViewById(R.id.edit_text_video_topic_desc);
        final TextInputEditText editName = findViewById(R.id.edit_text_video_topic_name);
        final Button submit = findViewById(R.id.button_submit_video);

        // Intent extras are copied only on first creation; on recreation the @State fields are
        // left to be filled from the saved Bundle by the $$Icepick restore.
        if (savedInstanceState == null){
            this.mTopic = getIntent().getParcelableExtra(VideoAddEditActivity.KEY_TOPIC);
            this.mUserBundle = getIntent().getParcelableExtra(VideoAddEditActivity.KEY_USER_DETAIL);
            this.mChapterId = getIntent().getStringExtra(VideoAddEditActivity.KEY_CHAPTER_ID);
            this.mPluginId = getIntent().getStringExtra(VideoAddEditActivity.PLUGIN_ID);
        }

        // In edit mode every field is prefilled from the existing topic, so submitting without
        // changes sends the same values back.
        if (mTopic != null){
            editName.setText(mTopic.getTpc().getName());
            editDesc.setText(mTopic.getTpc().getDesc());
            editVideo.setText(mTopic.getTpc().getVideoUrl());
            editPdf.setText(mTopic.getTpc().getPdfUrl());
            getSupportActionBar().setTitle(R.string.edit_topic_title);
        } else {
            getSupportActionBar().setTitle(R.string.add_topic_title);
        }

        submit.setText(mTopic == null ? "Create" : "Edit");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four inputs are trimmed, so a name made only of spaces counts as empty.
                final String topicName = editName.getText().toString().trim();
                final String videoUrl = editVideo.getText().toString().trim();
                final String pdfUrl = editPdf.getText().toString().trim();
                final String topicDescription = editDesc.getText().toString().trim();

                // Checks run in the order name, video, PDF; the first failure marks its field,
                // moves focus there and returns before any dialog or request.
                if (topicName.isEmpty()){
                    editName.setError(getString(R.string.enter_valid_video_name));
                    editName.requestFocus();
                    return;
                }
                // An empty video link fails here too, because new URL("") throws and
                // isValidVideoUrl returns false; the video link is therefore required, while the
                // PDF link is checked only when it is not empty.
                if (!isValidVideoUrl(videoUrl)){
                    editVideo.setError(getString(R.string.enter_valid_video_link));
                    editVideo.requestFocus();
                    return;
                }
                if (!pdfUrl.isEmpty() && !isValidPdfUrl(pdfUrl)){
                    editPdf.setError(getString(R.string.enter_valid_video_pdf));
                    editPdf.requestFocus();
                    return;
                }

                // The dialog is created before the request and passed into it, so each failure
                // path can dismiss it.
                final String progressMessage = mTopic == null ? "Adding topic" : "Editing topic";
                final MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(VideoAddEditActivity.this, "Please Wait",progressMessage);
                dialog.show();

                // In edit mode the chapter and topic ids come from the stored topic, not from
                // mChapterId.
                if (mTopic==null){
                    addNewTopic(dialog, topicName, videoUrl, pdfUrl, topicDescription);
                } else {
                    editNewTopic(dialog, mTopic.getTpc().getChapId(),mTopic.getTpc().getId(), topicName, videoUrl, pdfUrl, topicDescription);
                }
            }
        });
    }

    private boolean isValidPdfUrl(String pdfUrl) {

        try {
            final URL urlCheck = new URL(pdfUrl);
            urlCheck.toURI();
            int lastDot = urlCheck.toString().lastIndexOf(".");
            String pdfExt = urlCheck.toString().substring(lastDot);
            return pdfExt.equals(".pdf");
        } catch (Exception ex){
            return false;
        }
    }

    private boolean isValidVideoUrl(String videoUrl) {
        boolean youtube = false;
        boolean vimeo = false;
        try {
            final URL urlCheck = new URL(videoUrl);
            // toURI is called only to see whether it throws; it rejects characters such as spaces
            // that URL accepts, which sends those links to the false branch.
            urlCheck.toURI();
            // The |= chain evaluates every test, and a host needs to match just one of them.
            youtube |= urlCheck.getHost().contains("youtube");
            youtube |= urlCheck.getHost().contains("youtu.be");
            vimeo |= urlCheck.getHost().contains("vimeo");
        } catch (Exception ex){
            return false;
        }
        return youtube | vimeo;
    }

    /**
     * The up arrow enabled in onCreate behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends a create request for the topic under mChapterId. Each request carries two tokens, the
     * one returned by TokenSecurityUtility and the one inside the VideoRegister data, together
     * with that data's gid and id.
     */
    private void addNewTopic(final MaterialDialog dialog, final @NonNull String topicName, final @NonNull String videoUrl, final String pdfUrl, final String topicDescription) {
        if (mUserBundle == null){
            Belravan.showDefaultErrorDialog(this);
            dialog.dismiss();
        } else {
            final VideoRegister.DataEntity dataEntity = mUserBundle.getData();
            final String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
            ServerInterface.doServerCall(this, Belravan.getVideoServer().addVideoTopic(accessToken, dataEntity.getAccessToken(), dataEntity.getGid(), dataEntity.getId(), mChapterId ,topicName, videoUrl, pdfUrl, topicDescription, this.mPluginId), new ServerCallListener() {
                @Override
                public void onSuccess(Response response) {
                    // The dialog is not dismissed on success; the activity finishes and reports
                    // RESULT_OK to the activity that started it for a result.
                    VideoAddEditActivity.this.setResult(RESULT_OK);
                    VideoAddEditActivity.this.finish();
                }

                @Override
                public void onTokenRefreshed() {
                    // After a token refresh the whole request is built again with the same
                    // arguments, which also re-reads both tokens, and the same dialog stays on
                    // screen during the retry.
                    addNewTopic(dialog, topicName, videoUrl, pdfUrl, topicDescription);
                }

                @Override
                public void onGenericFailure(GenericException e) {
                    dialog.dismiss();
                    Belravan.showErrorDialog(VideoAddEditActivity.this, getString(R.string.generic_failed_message_header), e.getMessage(), getString(R.string.generic_failed_dialog_button_default_text), null, null);
                }

                @Override
                public void onFailedCustom(GeneralException e) {
                    // Only error code 6300 shows the server's own message; every other custom
                    // error shows the default dialog.
                    if (e.getError().getCode() == 6300) {
                        Belravan.showErrorDialog(VideoAddEditActivity.this, getString(R.string.generic_failed_message_header), e.getError().getMessage(), getString(R.string.generic_failed_dialog_button_default_text), null, null);
                    } else {
                        Belravan.showDefaultErrorDialog(VideoAddEditActivity.this);
                    }
                    // The dialog is dismissed in both branches, after the error dialog has been
                    // shown.
                    dialog.dismiss();
                }

                @Override
                public void onNoNetworkFound() {
                    dialog.dismiss();
                    Belravan.showErrorDialog(VideoAddEditActivity.this, getString(R.string.generic_failed_message_header), getString(R.string.no_internet_found_longer), getString(R.string.generic_failed_dialog_button_default_text), null, null);
                }

                @Override
                public void onSpecialSuccess(String msg) {

                }
            });
        }
    }

    /**
     * Follows the same flow as addNewTopic but sends an edit of topicId within chapterId; the
     * onCreate click handler takes both ids from mTopic.
     */
    private void editNewTopic(final MaterialDialog dialog, final String chapterId , final String topicId, final @NonNull String topicName, final @NonNull String videoUrl, final String pdfUrl, final String topicDescription) {
        if (mUserBundle == null){
            Belravan.showDefaultErrorDialog(this);
            dialog.dismiss();
        } else {
            final VideoRegister.DataEntity dataEntity = mUserBundle.getData();
            final String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
            ServerInterface.doServerCall(this, Belravan.getVideoServer().editVideoTopic(accessToken, dataEntity.getAccessToken(), dataEntity.getGid(), dataEntity.getId(), chapterId, topicId,topicName, videoUrl, pdfUrl, topicDescription, this.mPluginId), new ServerCallListener() {
                @Override
                public void onSuccess(Response response) {
                    VideoAddEditActivity.this.setResult(RESULT_OK);
                    VideoAddEditActivity.this.finish();
                }

                @Override
                public void onTokenRefreshed() {
                    // Retries with the same ids and values after a token refresh, as addNewTopic
                    // does.
                    editNewTopic(dialog,chapterId, topicId, topicName, videoUrl, pdfUrl, topicDescription);
                }

                @Override
                public void onGenericFailure(GenericException e) {
                    dialog.dismiss();
                    Belravan.showErrorDialog(VideoAddEditActivity.this, getString(R.string.generic_failed_message_header), e.getMessage(), getString(R.string.generic_failed_dialog_button_default_text), null, null);
                }

                @Override
                public void onFailedCustom(GeneralException e) {
                    // Unlike addNewTopic, no error code gets special handling here; every custom
                    // failure shows the default dialog.
                    Belravan.showDefaultErrorDialog(VideoAddEditActivity.this);
                    dialog.dismiss();
                }

                @Override
                public void onNoNetworkFound() {
                    dialog.dismiss();
                    Belravan.showErrorDialog(VideoAddEditActivity.this, getString(R.string.generic_failed_message_header), getString(R.string.no_internet_found_longer), getString(R.string.generic_failed_dialog_button_default_text), null, null);
                }

                @Override
                public void onSpecialSuccess(String msg) {

                }
            });
        }
    }
}
