/*
 * The full feed editor. Without a feed it asks a new question (mode 1); with a feed it answers it
 * (mode 2), or with an answer too replies to that answer (mode 3). In edit mode
 * ("key_is_in_edit_mode") it edits the question (mode 4) or the answer (mode 5). Posting goes
 * through FeedEditorUtil; a successful post returns RESULT_OK, and a question edit sends back the
 * edited feed as "item_feed" with its "item_position_in_adapter".
 */
package com.belravan.unnayan.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.adapter.feed.GalleryAdapter;
import com.belravan.unnayan.adapter.feed.TagsAdapter;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.helper.feed.FeedEditorUtil;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.model.feed.FeedProfile;
import com.belravan.unnayan.model.feed.Reply.FeedReply;
import com.belravan.unnayan.model.feed.SelfData;
import com.belravan.unnayan.model.feed.Tag;
import com.belravan.unnayan.model.requests.FeedPostRequest;
import com.belravan.unnayan.utility.ImagePicker;
import com.belravan.unnayan.views.LoaderImageView;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import icepick.State;

import io.github.mthli.knife.KnifeParser;
import io.github.mthli.knife.KnifeText;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FeedAddUpdateActivity extends BaseActivity implements ImagePicker.ImagePickerListener,
        GalleryAdapter.GalleryImageClickListener, TagsAdapter.TagsClickListener {

    public static final String KEY_SELF = "key_self";
    public static final String KEY_PROFILE_PARCEL = "key_profile_parcel";
    public static final String KEY_IS_IN_EDIT_MODE = "key_is_in_edit_mode";
    public static final String KEY_IS_FROM_NOTIFICATION = "key_is_from_notification";
    public static final String ITEM_FEED = "item_feed";
    public static final String ITEM_ANSWER = "item_answers";
    public static final String ITEM_POSITION = "item_position_in_adapter";

    @BindView(R.id.feed_editor_header)
    LinearLayout headerLayout;
    @BindView(R.id.feed_editor_header_name)
    TextView headerName;
    @BindView(R.id.feed_editor_header_text)
    TextView headerText;
    @BindView(R.id.feed_editor_text)
    KnifeText editText;
    @BindView(R.id.feed_editor_image)
    LoaderImageView imageView;
    @BindView(R.id.feed_editor_post)
    TextView postButton;
    @BindView(R.id.feed_editor_tags_container)
    LinearLayout tagsContainer;
    @BindView(R.id.feed_editor_tag_input)
    EditText tagInput;
    @BindView(R.id.feed_editor_tags)
    RecyclerView tagsRecyclerView;
    @BindView(R.id.recycler_view_editor_gallery)
    RecyclerView recyclerViewGallery;
    @BindView(R.id.recycler_view_editor_gallery_container)
    FrameLayout recyclerViewGalleryFrame;
    @BindView(R.id.text_options_strip)
    LinearLayout optionsStrip;
    @BindView(R.id.text_text_format_strip)
    LinearLayout formatStrip;

    @State
    String imageMaskUrl;

    private String mActiveProfileId;
    private String mActiveGroupId;
    private SelfData selfData;
    private FeedProfile feedProfile;
    private Feed feed;
    private FeedAnswer answer;
    private int position;
    private int mode;
    private String startingImageUrl;
    private String startDataHtmlText;
    private FeedEditorUtil editorUtil;
    private TagsAdapter tagsAdapter;
    private Disposable fetchMediaObserver;
    private Disposable documentSubscriber;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mActiveProfileId = intent.getStringExtra(FeedListActivity.KEY_PROFILE);
        mActiveGroupId = intent.getStringExtra(FeedListActivity.KEY_GROUP);
        selfData = intent.getParcelableExtra(KEY_SELF);
        feedProfile = intent.getParcelableExtra(KEY_PROFILE_PARCEL);
        feed = intent.getParcelableExtra(ITEM_FEED);
        answer = intent.getParcelableExtra(ITEM_ANSWER);
        position = intent.getIntExtra(ITEM_POSITION, -1);
        boolean editMode = intent.getBooleanExtra(KEY_IS_IN_EDIT_MODE, false);
        if (feed == null) {
            mode = 1;
        } else if (editMode) {
            mode = answer == null ? 4 : 5;
        } else {
            mode = answer == null ? 2 : 3;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_feed_add_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getTitleForMode());
        }
        editorUtil = new FeedEditorUtil(this, mActiveGroupId, mActiveProfileId);
        editorUtil.initEditTextFocus(editText, recyclerViewGalleryFrame);
        recyclerViewGallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        editorUtil.initGalleryView(recyclerViewGalleryFrame, recyclerViewGallery);

        setupHeader();
        setupTags();
        prefillForEdit();

        imageView.setImageClickEvents(new LoaderImageView.LoaderImageClickEvents() {
            @Override
            public void onRemoveClick() {
                imageMaskUrl = null;
                startingImageUrl = null;
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onImageClick(LoaderImageView view, MotionEvent event) {
            }
        });
    }

    private String getTitleForMode() {
        switch (mode) {
            case 2:
                return getString(R.string.feed_editor_title_answer);
            case 3:
                return getString(R.string.feed_editor_title_reply);
            case 4:
                return getString(R.string.feed_editor_title_edit_question);
            case 5:
                return getString(R.string.feed_editor_title_edit_answer);
            default:
                return getString(R.string.feed_editor_title_question);
        }
    }

    /**
     * Answers and replies show what they respond to: the question, or the answer being replied to,
     * with its author.
     */
    private void setupHeader() {
        if (mode == 1 || mode == 4) {
            headerLayout.setVisibility(View.GONE);
            return;
        }
        headerLayout.setVisibility(View.VISIBLE);
        if (feedProfile != null) {
            headerName.setText(feedProfile.getName());
        }
        String text = (mode == 3 && answer != null) ? answer.getText() : feed.getText();
        if (text != null) {
            headerText.setText(KnifeParser.fromHtml(text));
        }
    }

    /**
     * Only questions carry tags, so the tag row is shown for a new or edited question.
     */
    private void setupTags() {
        if (mode != 1 && mode != 4) {
            tagsContainer.setVisibility(View.GONE);
            return;
        }
        List<Tag> tags = new ArrayList<>();
        if (mode == 4 && feed.getTags() != null) {
            tags.addAll(feed.getTags());
        }
        tagsAdapter = new TagsAdapter(tags, this, true);
        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagsRecyclerView.setAdapter(tagsAdapter);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addTagFromInput();
                    return true;
                }
                return false;
            }
        });
    }

    private void addTagFromInput() {
        String tag = tagInput.getText().toString().trim().replace("#", "");
        if (!TextUtils.isEmpty(tag)) {
            tagsAdapter.addTag(tag);
        }
        tagInput.setText("");
    }

    private void prefillForEdit() {
        if (mode == 4) {
            startDataHtmlText = feed.getText();
            if (feed.getImage() != null && feed.getImage().size() > 0) {
                startingImageUrl = feed.getImage().get(0).getLink();
            }
        } else if (mode == 5) {
            startDataHtmlText = answer.getText();
            if (answer.getImage() != null && answer.getImage().size() > 0) {
                startingImageUrl = answer.getImage().get(0).getLink();
            }
        } else {
            return;
        }
        if (startDataHtmlText != null) {
            editText.setText(KnifeParser.fromHtml(startDataHtmlText));
        }
    }

    @OnClick(R.id.feed_editor_post)
    void onPostClick() {
        CommonMethods.closeKeyboard(this, editText);
        if (editorUtil.getImageUploadState() == FeedEditorUtil.UPLOAD_IN_PROGRESS) {
            Toast.makeText(this, R.string.feed_editor_wait_upload, Toast.LENGTH_SHORT).show();
            return;
        }
        if (editorUtil.isDataUnChangedInEditMode(mode, imageMaskUrl, startingImageUrl, startDataHtmlText, editText.toHtml())
                && imageMaskUrl == null) {
            finish();
            return;
        }
        if (tagsAdapter != null && tagInput.getText().length() > 0) {
            addTagFromInput();
        }
        List<String> tags = tagsAdapter != null ? tagsAdapter.getTagStrings() : null;
        editorUtil.processForPosting(editText, imageView, mode, feed, answer, imageMaskUrl, startingImageUrl,
                startDataHtmlText, tags, postButton, null, new FeedEditorUtil.FeedPostListener() {
                    @Override
                    public void onPublished(FeedPostRequest feedPostRequest, int mode, List<Tag> tags) {
                        Intent data = new Intent();
                        if (mode == 4) {
                            feed.setText(feedPostRequest.getText());
                            feed.setImage(feedPostRequest.getImage());
                            feed.setTags(tags);
                        }
                        if (feed != null) {
                            data.putExtra(ITEM_FEED, feed);
                        }
                        data.putExtra(ITEM_POSITION, position);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onPublished(FeedPostRequest feedPostRequest, int mode, FeedReply reply) {
                        Intent data = new Intent();
                        data.putExtra(ITEM_FEED, feed);
                        data.putExtra(ITEM_POSITION, position);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onFailed(String errorMsg, boolean shouldPostToast) {
                        if (shouldPostToast) {
                            Toast.makeText(FeedAddUpdateActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        } else {
                            editText.setError(errorMsg);
                        }
                    }
                });
    }

    @OnClick(R.id.text_format_toggle)
    void onTextFormatClick(View view) {
        editorUtil.onTextFormatClick(formatStrip);
    }

    @OnClick(R.id.text_camera_button)
    void attachCamera(View view) {
        CommonMethods.closeKeyboard(this, editText);
        editorUtil.attachCamera(view);
    }

    @OnClick(R.id.text_gallery_button)
    void attachGallery(View view) {
        CommonMethods.closeKeyboard(this, editText);
        if (fetchMediaObserver != null) {
            fetchMediaObserver.dispose();
        }
        fetchMediaObserver = editorUtil.attachGallery(view, recyclerViewGalleryFrame, recyclerViewGallery, this);
    }

    @OnClick(R.id.text_open_gallery)
    void onOpenGalleryClick(View view) {
        CommonMethods.closeKeyboard(this, editText);
        editorUtil.onOpenGalleryClick(view);
    }

    @OnClick(R.id.text_document_button)
    void attachDocument(View view) {
        CommonMethods.closeKeyboard(this, editText);
        editorUtil.attachDocument(view);
    }

    @OnClick(R.id.text_bold_button)
    void onFormatBold(View view) {
        editorUtil.onFormatBold(editText);
    }

    @OnClick(R.id.text_italics_button)
    void onFormatItalics(View view) {
        editorUtil.onFormatItalics(editText);
    }

    @OnClick(R.id.text_underline_button)
    void onFormatUnderline(View view) {
        editorUtil.onFormatUnderline(editText);
    }

    @OnClick(R.id.text_bullets_button)
    void onFormatBulltets(View view) {
        editorUtil.onFormatBulltets(editText);
    }

    @OnClick(R.id.text_link_button)
    void onFormatLink(View view) {
        editorUtil.onFormatLink(editText);
    }

    @OnClick(R.id.text_quote_button)
    void onFormatQuote(View view) {
        editorUtil.onFormatQuote(editText);
    }

    @OnClick(R.id.text_close_format)
    void onFormatClose(View view) {
        editorUtil.onFormatClose(formatStrip);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        editorUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fetchMediaObserver != null) fetchMediaObserver.dispose();
        if (documentSubscriber != null) documentSubscriber.dispose();
    }

    public void onEventMainThread(UploadEvent uploadEvent) {
        imageMaskUrl = editorUtil.onImageUploadCompleted(uploadEvent, imageView, postButton, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FeedEditorUtil.REQUEST_CODE_DOCUMENTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                documentSubscriber = editorUtil.handleDocumentChooserResult(data);
            }
            return;
        }
        if (!ImagePicker.onActivityResult(this, requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImagePickerError(String message) {
    }

    @Override
    public void onImagePickerSuccess(String filePath) {
        editorUtil.onImagePickerSuccess(imageView, filePath, postButton, null);
    }

    @Override
    public void openCropImageActivity(Crop crop) {
        crop.start(this);
    }

    @Override
    public void onGalleryImageClick(int position, String path) {
        editorUtil.onGalleryImageClick(path, recyclerViewGalleryFrame, null);
    }

    @Override
    public void onTagClick(int position, Tag tag) {
    }

    @Override
    public void onTagRemoveClick(int position, String tagString) {
        tagsAdapter.removeTag(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
