/*
 * Shows one question with its answers and threaded replies in a RecyclerView, and lets the user
 * follow it, vote, bookmark, edit, delete and post replies. onCreate restores saved state through
 * Icepick or reads the launch arguments, then builds the FeedGenericAdapter; the adapter's list
 * then holds the live rows, and the current question is read back with getFeed() instead of the
 * feed field for most updates. onViewCreated renders the passed-in answers at once, then
 * fetchAnswers(0) replaces them, and scrolling or reply links insert more rows later. Each server
 * call re-runs its method after a token refresh, and onStop cancels the calls kept in fields.
 * Bookmark, vote and upload results arrive as EventBus events between onStart and onStop.
 */
package com.belravan.unnayan.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.generics.SingleImageFullActivity;
import com.belravan.unnayan.adapter.feed.FeedGenericAdapter;
import com.belravan.unnayan.adapter.feed.GalleryAdapter;
import com.belravan.unnayan.adapter.feed.TagsAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.FeedBookmarkEvent;
import com.belravan.unnayan.eventbus.FeedVoteEvent;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.fragments.feed.FeedOptionsBottomSheet;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.helper.feed.FeedEditorUtil;
import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.interfaces.feed.AnswersListener;
import com.belravan.unnayan.interfaces.feed.CommentsListener;
import com.belravan.unnayan.interfaces.feed.FeedsGenericsListener;
import com.belravan.unnayan.interfaces.feed.FeedsListener;
import com.belravan.unnayan.model.feed.AnswerBase;
import com.belravan.unnayan.model.feed.AnswerData;
import com.belravan.unnayan.model.feed.CommentBase;
import com.belravan.unnayan.model.feed.CommentData;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.model.feed.FeedProfile;
import com.belravan.unnayan.model.feed.FeedType;
import com.belravan.unnayan.model.feed.Reply.FeedReply;
import com.belravan.unnayan.model.feed.SelfData;
import com.belravan.unnayan.model.feed.Tag;
import com.belravan.unnayan.model.requests.FeedPostRequest;
import com.belravan.unnayan.service.FeedAnswerBookmarkService;
import com.belravan.unnayan.service.FeedUpVoteService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.EndlessRecyclerViewScrollListener;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.ImagePicker;
import com.belravan.unnayan.views.LoaderImageView;
import com.belravan.unnayan.views.ProfileNameDrawable;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.State;

import io.github.mthli.knife.KnifeParser;
import io.github.mthli.knife.KnifeText;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FeedDetailFragment extends BaseFragment implements AnswersListener,
        FeedsListener, CommentsListener, SwipeRefreshLayout.OnRefreshListener, ImagePicker.ImagePickerListener,
        GalleryAdapter.GalleryImageClickListener, TagsAdapter.TagsClickListener, FeedsGenericsListener {

    /**
     * Keys shared with the launching screen: onCreate reads the ARG_ keys from the arguments, and
     * buildIntentForResult writes ARG_FEED, ARG_POSITION_ADAPTER and ARG_SELF_UPVOTES back into
     * the result intent.
     */
    public final static String ARG_ANSWERS = "item_answers";
    public final static String ARG_FEED = "item_feed";
    public final static String ARG_PROFILES = "item_profiles";
    public final static String ARG_SELF = "feed_self";
    public final static String ARG_POSITION_ADAPTER = "item_position_in_adapter";
    public static final String ARG_SELF_BOOKMARKS = "feed_self_bookmarks";
    public static final String ARG_SELF_UPVOTES = "feed_self_upvotes";
    /**
     * finishActivityWithDeleteFeed sets ACTION_FEED_DELETED to true on the result intent before
     * finishing the activity.
     */
    public static final String ACTION_FEED_DELETED = "ACTION_FEED_DELETED";
    public static final String ACTION_FEED_EDITED = "ACTION_FEED_EDITED";
    public static final String KEY_REPLY_ID_NOTIFICATION = "reply_id_from_notification";
    public static final String KEY_IS_ANSWER = "is_answer_from_notif";
    /**
     * Request codes that onActivityResult tells apart: editing an existing answer, adding an
     * answer, and editing the question. Any other code goes to the document chooser check or to
     * ImagePicker.
     */
    private static final int REQUEST_CODE_EDITOR = 2586;
    private static final int REQUEST_CODE_ADD_ANSWER = 2587;
    private static final int REQUEST_CODE_FEED_EDIT = 2588;

    private static final String TAG = FeedDetailFragment.class.getCanonicalName();
    @State
    SelfData selfData = null;
    /**
     * Answers passed in at launch. onViewCreated uses them for the first render, which the first
     * fetch result replaces.
     */
    @State
    ArrayList<FeedAnswer> comments = null;
    /**
     * Profiles keyed by profile id. They are used for the question author's name and picture, and
     * for the profile parcel sent to the editor screens.
     */
    @State
    HashMap<String, FeedProfile> profiles = null;
    /**
     * The question as passed in, or as last returned by the question editor. Votes, counts and the
     * result intent use the adapter's copy from getFeed(); this field still drives initToolbar,
     * reply posting, fetchReplies, getFeedTags and the answer option handlers.
     */
    @State
    Feed feed = null;
    /**
     * Whether the user follows the question. On refresh, updateDataToList seeds the adapter's
     * follow map from this flag, and the follow and unfollow calls set it on success.
     */
    @State
    boolean upVoted;
    @State
    boolean bookmarked;
    /**
     * The question's row in the calling list, or -1 when none was given. It is only handed back in
     * the result intent.
     */
    @State
    int feedPositionInAdapter;
    @State
    boolean needRefresh = true;
    /**
     * The profile and group ids are sent with every server request and passed on to the editor
     * screens.
     */
    @State
    String mActiveProfileId;
    @State
    String mActiveGroupId;
    @BindView(R.id.feed_detail_back)
    ImageButton backButton;
    @BindView(R.id.feed_detail_user_image)
    ImageView imageViewUserProfile;
    @BindView(R.id.imageView_profile)
    ImageView imageViewQuestionProfile;
    @BindView(R.id.feed_datetime)
    TextView textFeedTime;
    @BindView(R.id.feed_profile_name)
    TextView textFeedUserName;
    @BindView(R.id.editor_post_answer)
    TextView replySubmit;
    @BindView(R.id.layout_add_new_reply_dummy)
    LinearLayout replyButton;
    @BindView(R.id.feed_detail_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView_feed_comments)
    RecyclerView mRecyclerView;
    @BindView(R.id.loading_progress_bar_feed_comments)
    ProgressBar loading;
    @BindView(R.id.editText_post_reply)
    KnifeText editTextReply;
    @BindView(R.id.replying_to_text)
    TextView textReplyingTo;
    @BindView(R.id.reply_container)
    LinearLayout replyContainer;
    @BindView(R.id.recycler_view_editor_gallery)
    RecyclerView recyclerViewGallery;
    @BindView(R.id.recycler_view_editor_gallery_container)
    FrameLayout recyclerViewGalleryFrame;
    @BindView(R.id.imageView_post_reply)
    LoaderImageView imageViewReply;
    /**
     * URL of the uploaded reply image, set from the UploadEvent result. The reply post sends it,
     * and it is cleared once a reply is published.
     */
    @State
    String imageMaskUrl;

    @BindView(R.id.text_options_strip)
    LinearLayout replyOptionsStrip;
    @BindView(R.id.text_text_format_strip)
    LinearLayout replyFormatStrip;

    /**
     * The latest Call of each kind, kept so that onStop can cancel it. A new request overwrites
     * the field, so only the most recent call of each kind is cancelled.
     */
    private Call<AnswerBase> fetchAnswersCall;
    private Call<ResponseBody> deleteAnswerCall;
    private Call<ResponseBody> upvoteAnswerCall;
    private Call<ResponseBody> downvoteAnswerCall;
    private Call<ResponseBody> deleteQuestionCall;
    private Call<ResponseBody> upvoteQuestionCall;
    private Call<ResponseBody> downvoteQuestionCall;
    /**
     * Subscription to the answer-position lookup started by add reply and load more replies.
     * onStop disposes it.
     */
    private Disposable loadMoreClick;
    /**
     * getAnswerObserver rebuilds this before each subscribe, so each lookup starts from the row of
     * the latest click.
     */
    private Observable<Integer> getAnswerFromIdObserver;
    private FeedGenericAdapter mAdapter;
    /**
     * Replies label of an answer that has no replies. It is kept so that hideReplyContainer can
     * enable it again.
     */
    TextView mAnswerReadComments;
    private FeedEditorUtil editorUtil;
    /**
     * These subscriptions come from editorUtil for the document chooser and the gallery media
     * load, and onStop disposes both.
     */
    private Disposable documentSubscriber;
    private Disposable fetchMediaObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore runs first. The arguments are read only when there is no saved state, so a
        // recreated fragment keeps its saved values instead of the launch values.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (savedInstanceState == null && getArguments() != null) {
            selfData = getArguments().getParcelable(ARG_SELF);
            feed = getArguments().getParcelable(ARG_FEED);
            comments = getArguments().getParcelableArrayList(ARG_ANSWERS);
            profiles = (HashMap<String, FeedProfile>) getArguments().getSerializable(ARG_PROFILES);
            mActiveProfileId = getArguments().getString(FeedListActivity.KEY_PROFILE);
            mActiveGroupId = getArguments().getString(FeedListActivity.KEY_GROUP);
            upVoted = getArguments().getBoolean(ARG_SELF_UPVOTES, false);
            bookmarked = getArguments().getBoolean(ARG_SELF_BOOKMARKS, false);
            // -1 marks that the caller gave no list position.
            feedPositionInAdapter = getArguments().getInt(ARG_POSITION_ADAPTER, -1);
        }

        // The adapter is created before any view exists and survives view recreation. The fragment
        // is passed as every listener it needs: answers, feeds, comments, tags and generic
        // callbacks.
        mAdapter = new FeedGenericAdapter(getActivity(), mActiveProfileId, mActiveGroupId,
                this,
                this,
                this,
                this,
                this,
                R.layout.feed_list_content_detail,
                R.layout.answer_list_content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first, because everything below touches the @BindView fields.
        ButterKnife.bind(this, view);

        // Rebuilt on each view creation with the current group and profile ids. The reply editor
        // setup below and onStop both use it.
        editorUtil = new FeedEditorUtil(getActivity(), mActiveGroupId, mActiveProfileId);

        // Without a question or profiles there is nothing to render. The views stay bound but
        // empty, and no toolbar setup, list setup or fetch happens.
        if (feed == null || profiles == null) {
            return;
        }
        // Shows the data passed in right away (refresh=true builds the header rows and seeds the
        // follow map from upVoted). The fetchAnswers(0) below then replaces it with fresh data.
        updateDataToList(comments, profiles, null, null, selfData, false, true);

        initToolbar();
        initBottomButton();

        setupRecyclerView();

        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner stays on until fetchAnswers calls stopLoading, which happens on success and
        // on each failure path except a token refresh.
        swipeRefreshLayout.setRefreshing(true);

        // Offset 0 makes fetchAnswers treat the response as a refresh that rebuilds the whole
        // list, header rows included.
        fetchAnswers(0);

        editorUtil.initEditTextFocus(editTextReply, recyclerViewGalleryFrame);
        editorUtil.initGalleryView(recyclerViewGalleryFrame, recyclerViewGallery);

        addTextChangeListener();
        initReplyViews();

        // Start the postponed enter transition once the list is about to draw
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so the postponed transition is
                        // started only once.
                        mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // When the fragment is detached, getActivity() would be null. The draw
                        // simply goes ahead without starting the transition.
                        if (!isAdded()) {
                            return true;
                        }
                        getActivity().supportStartPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Wires the reply box. The bottom bar opens the add-answer screen, the image's remove control
     * clears the attached image, and a touch released over the close icon at the right end of
     * textReplyingTo hides the box.
     */
    private void initReplyViews() {
        replySubmit.setText(R.string.button_reply);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerFeed();
            }
        });

        imageViewReply.setImageClickEvents(new LoaderImageView.LoaderImageClickEvents() {
            @Override
            public void onRemoveClick() {
                removeImageClick();
            }

            @Override
            public void onImageClick(LoaderImageView view, MotionEvent event) {

            }
        });

        textReplyingTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Check whether the touch was released on the close icon
                // at the right end of the text view
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int[] clearIconLocationOnScreen = new int[2];
                    textReplyingTo.getLocationOnScreen(clearIconLocationOnScreen);

                    // Example: if the view starts at screen x 100, is 300 wide and has 48 of right
                    // padding including the icon, a release at rawX 352 or more counts as on the
                    // icon.
                    if (event.getRawX() >= clearIconLocationOnScreen[0] + textReplyingTo.getWidth() - textReplyingTo.getTotalPaddingRight()) {
                        hideReplyContainer();
                        return true;
                    }
                }
                // Consume the touch event
                return true;
            }
        });
    }

    /**
     * Loads the user's own picture into the bottom bar. A name drawable shows while loading and
     * the empty-profile icon shows on error. selfData must be non-null by now.
     */
    private void initBottomButton() {
        ProfileNameDrawable profileNameDrawable = new ProfileNameDrawable(
                getActivity(),
                selfData.getName(),
                false);

        GlideApp.with(getActivity())
                .load(selfData.getProfileImage())
                .placeholder(profileNameDrawable)
                .error(R.drawable.ic_empty_profile)
                .circleCrop()
                .thumbnail(0.5f)
                .into(imageViewUserProfile);
    }

    /**
     * Shows the question author's time, name and picture. If the author is not in profiles or has
     * no name, the name text is left unchanged and the picture falls back to the empty-profile
     * icon.
     */
    private void initToolbar() {
        FeedProfile profile = profiles.get(feed.getProfileId());

        textFeedTime.setText(feed.getTimeString());

        ProfileNameDrawable profileNameDrawable = null;

        if (profile != null && profile.getName() != null) {
            textFeedUserName.setText(profile.getName());
            profileNameDrawable = new ProfileNameDrawable(
                    getActivity(),
                    profile.getName(),
                    false);
        }

        if (profile != null && profileNameDrawable != null) {
            GlideApp.with(getActivity())
                    .load(profile.getProfilePic())
                    .placeholder(profileNameDrawable)
                    .circleCrop()
                    .thumbnail(0.5f)
                    .into(imageViewQuestionProfile);
        } else {
            imageViewQuestionProfile.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_profile));
        }
    }

    private void addTextChangeListener() {
        editTextReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Posting is disabled only when the text is empty and no image upload has
                // completed, so a finished image alone is enough to post.
                if (s.length() == 0 && editorUtil.getImageUploadState() != FeedEditorUtil.UPLOAD_COMPLETE) {
                    editorUtil.disablePostButton(null, replySubmit);
                } else {
                    editorUtil.enablePostButton(null, replySubmit);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Removing the image disables posting only if the text is also empty. Otherwise the text can
     * still be posted.
     */
    private void removeImageClick() {
        imageViewReply.setImageDrawable(null);
        imageViewReply.setVisibility(View.GONE);

        if (editTextReply.getText().length() == 0) {
            editorUtil.disablePostButton(null, replySubmit);
        }
    }

    private void setupRecyclerView() {
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder holder) {
                // Re-use the ViewHolder on notifyItemChanged() so that add reply,
                // hide reply and read less update in place
                return true;
            }
        };

        mRecyclerView.setItemAnimator(animator);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Asks for the next page once scrolling nears the end of the list. The page number comes
        // from the listener.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (page == 1) {
                    // We already loaded this page from server
                    return;
                }

                // The offset is the number of answers already in the list, so it is counted before
                // the request is made.
                calculateAndRequestMoreAnswers();
            }

            @Override
            public void onScrollChange(RecyclerView view, int scrollState) {

            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds rows for mAdapter.appendData. With refresh, the order is: topics row, the question,
     * count row, then either the empty row (when the question has 0 comments) or the answers.
     * Without refresh, only the answers are appended. For example, a refresh with 3 answers and a
     * count of 3 gives 6 rows: topics, feed, count, a1, a2, a3. A null selfUpvotes becomes an
     * empty map.
     */
    private void updateDataToList(List<FeedAnswer> comments, HashMap<String, FeedProfile> profiles, HashMap<String, Boolean> selfUpvotes, HashMap<String, Boolean> selfBookmarks, SelfData self, boolean isAdmin, boolean refresh) {

        List<Object> data = new ArrayList<>();
        HashMap<String, Boolean> selfFollows = new HashMap<>();
        if (selfUpvotes == null) {
            selfUpvotes = new HashMap<>();
        }

        // Prefers the question already in the adapter, so counts changed in place, such as after
        // deleting an answer, are kept. The field is the fallback when the adapter has no question
        // yet.
        Feed thisFeed = getFeed();
        if (thisFeed == null) {
            thisFeed = feed;
        }

        if (refresh) {
            data.add(FeedType.createTypeTopics());
            data.add(thisFeed);
            data.add(FeedType.createTypeCount());
            // A count of 0 wins over any answers passed in, so those answers are not shown.
            if (thisFeed.getNoOfComments() == 0) {
                data.add(FeedType.createTypeEmpty());
            } else if (comments != null) {
                // Add the data to the list if number of comments is not 0
                data.addAll(comments);
            }

            // The follow map is seeded from upVoted only on refresh. Appends pass an empty map.
            if (upVoted) {
                selfFollows.put(thisFeed.getId(), true);
            }
        } else {
            if (comments != null) {
                data.addAll(comments);
            }
        }

        mAdapter.appendData(data, profiles, selfUpvotes, selfFollows, selfBookmarks, self, refresh, isAdmin);
    }

    private void calculateAndRequestMoreAnswers() {
        // Count the answers already in the list to use as the next offset
        Flowable.fromIterable(new ArrayList<>(mAdapter.getList()))
                .subscribeOn(Schedulers.computation())
                .parallel()
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object dbAnswers) throws Exception {
                        return FeedAnswer.isThisAnswer(dbAnswers);
                    }
                })
                .sequential()
                .count()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(Long count) {
                        Log.d(TAG, "onSuccess: " + count);
                        fetchAnswers(count.intValue());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.d(TAG, "onError() called with: e = [" + throwable.getLocalizedMessage() + "]");
                        // The toast needs an attached activity.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Failed to load more answers", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Vote, bookmark and upload events reach the onEventMainThread methods only while the
        // fragment is registered, from onStart to onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Cancels the requests kept in fields. The reply fetch and reply delete calls are local to
        // their methods and are not cancelled here.
        cancelRequest(fetchAnswersCall);
        cancelRequest(deleteAnswerCall);
        cancelRequest(upvoteAnswerCall);
        cancelRequest(downvoteAnswerCall);
        cancelRequest(deleteQuestionCall);
        cancelRequest(upvoteQuestionCall);
        cancelRequest(downvoteQuestionCall);

        if (loadMoreClick != null && !loadMoreClick.isDisposed()) {
            loadMoreClick.dispose();
        }

        // editorUtil is created in onViewCreated, which must have run before onStop.
        editorUtil.onStop();

        if (documentSubscriber != null && !documentSubscriber.isDisposed()) {
            documentSubscriber.dispose();
            documentSubscriber = null;
        }

        if (fetchMediaObserver != null) {
            fetchMediaObserver.dispose();
            fetchMediaObserver = null;
        }
    }

    /**
     * Accepts null for a call that was never made.
     */
    private void cancelRequest(Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Opens the add-answer screen with the adapter's copy of the question, and does nothing if the
     * adapter has none. The result returns under REQUEST_CODE_ADD_ANSWER.
     */
    private void answerFeed() {
        Feed thisFeed = getFeed();

        if (thisFeed == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), FeedAddUpdateActivity.class);
        intent.putExtra(FeedListActivity.KEY_PROFILE, mActiveProfileId);
        intent.putExtra(FeedListActivity.KEY_GROUP, mActiveGroupId);
        intent.putExtra("key_self", mAdapter.getSelfData());
        intent.putExtra("key_profile_parcel", profiles.get(thisFeed.getProfileId()));
        intent.putExtra(ARG_FEED, thisFeed);
        startActivityForResult(intent, REQUEST_CODE_ADD_ANSWER);
    }

    @Nullable
    private Feed getFeed() {
        // The first Feed row in the adapter, which is the copy that votes and counts change in
        // place. Callers treat null as nothing to act on.
        return mAdapter.getFirstFeed();
    }

    /**
     * Puts the edited question into its row and keeps the topics row at index 0 in step with the
     * tags. With no tags, the topics row is removed. With tags, an existing topics row is redrawn
     * and a missing one is inserted at 0. If the adapter has no question row, nothing changes.
     */
    private void setFeed(Feed thisFeed) {
        int adapterPosition = mAdapter.getFirstFeedPosition();

        if (adapterPosition == -1) {
            return;
        }

        mAdapter.updateItemAt(adapterPosition, thisFeed);
        mAdapter.notifyItemChanged(adapterPosition);

        Object obj0 = mAdapter.getItemAt(0);

        if (FeedType.isFeedTypeTopics(obj0)) {
            if (thisFeed.getTags() == null) {
                mAdapter.deleteElement(0);
            } else {
                mAdapter.notifyItemChanged(0);
            }
        } else if (thisFeed.getTags() != null) {
            List<Object> data = new ArrayList<>();
            data.add(FeedType.createTypeTopics());
            mAdapter.insertData(data, null, null, 0);
        }
    }

    private void stopLoading() {
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAnswerImageClick(final int position, ImageView imageView, final FeedAnswer feedAnswer) {
        openImage(imageView, feedAnswer.getTokenGlideModel(), feedAnswer.getText());
    }

    @Override
    public void onAnswerUpVoteClick(final int position, View view, final FeedAnswer feedAnswer) {
        upVoteAnswer(feedAnswer, position);
    }

    @Override
    public void onAnswerDownvoteClick(int position, View view, FeedAnswer feedAnswer) {
        downVoteAnswer(feedAnswer, position);
    }

    @Override
    public void onAnswerBookmarkClick(int position, View view, FeedAnswer feedAnswer) {
        // The bookmark service is started with the adapter position, which comes back in a
        // FeedBookmarkEvent handled by onEventMainThread.
        if (!isAdded()) {
            return;
        }

        // Finds the question this answer belongs to; without it no bookmark request is sent.
        Feed thisFeed = mAdapter.findFeed(feedAnswer.getFeedId(), position);

        if (thisFeed == null) {
            return;
        }

        FeedAnswerBookmarkService.startActionBookmark(getActivity(),
                mActiveProfileId,
                mActiveGroupId,
                thisFeed,
                feedAnswer,
                position,
                FeedAnswerBookmarkService.EXTRA_SCREEN_LIST,
                true);
    }

    @Override
    public void onAnswerRemoveBookmarkClick(int position, View view, FeedAnswer feedAnswer) {
        if (!isAdded()) {
            return;
        }

        Feed thisFeed = mAdapter.findFeed(feedAnswer.getFeedId(), position);

        if (thisFeed == null) {
            return;
        }

        FeedAnswerBookmarkService.startActionBookmark(getActivity(),
                mActiveProfileId,
                mActiveGroupId,
                thisFeed,
                feedAnswer,
                position,
                FeedAnswerBookmarkService.EXTRA_SCREEN_LIST,
                false);
    }

    @Override
    public void onAnswerOptionsClick(final int position, View view, final FeedAnswer feedAnswer) {
        // Only admins and the answer's author get a menu. An admin gets delete only; the author
        // gets all options, and that wins when the user is both.
        boolean isAdmin = mAdapter.isAdmin();
        boolean isCreator = feedAnswer.getProfileId().equals(mAdapter.getSelfData().getId());
        if (!isAdmin && !isCreator) {
            return;
        }
        int[] menu = FeedOptionsBottomSheet.OPTIONS_ALL;
        if (isAdmin) {
            menu = FeedOptionsBottomSheet.OPTIONS_DELETE;
        }

        if (isCreator) {
            menu = FeedOptionsBottomSheet.OPTIONS_ALL;
        }

        FeedOptionsBottomSheet.openSheet(getChildFragmentManager(), menu, new FeedOptionsBottomSheet.FeedOptionsClickListener() {
            @Override
            public void onFeedOptionClick(int option) {
                onOptionsClick(option, feedAnswer, position);
            }
        });
    }

    @Override
    public void onAnswerReadLess(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * With no replies, the label is kept and the reply box opens for this answer, with the
     * answer's own position passed as both positions. Otherwise the next page of replies is
     * fetched, starting after those already loaded.
     */
    @Override
    public void onAnswerLoadRepliesClick(TextView replies, final int position, final FeedAnswer feedAnswer) {
        if (feedAnswer.getNoOfComments() == 0) {
            mAnswerReadComments = replies;
            // Show the reply box
            showReplyContainer(position, position, feedAnswer);
            return;
        }
        fetchReplies(feedAnswer, position, feedAnswer.getCommentsLoaded());
    }

    @Override
    public void onAddReplyClick(int position, View view, FeedAnswer feedAnswer) {
        getAnswerOfReplyAndShowEditor(position, feedAnswer);
    }

    /**
     * A reply row only carries its answer's id. The answer's row is found first, and the reply box
     * then targets that answer and its position.
     */
    private void getAnswerOfReplyAndShowEditor(final int position, final FeedAnswer feedAnswer) {
        getAnswerObserver(position, feedAnswer.getAnswerId());
        this.loadMoreClick = getAnswerFromIdObserver
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer answerPosition) throws Exception {
                        // The looked-up row is an answer, because getAnswerObserver only returns
                        // rows that pass isThisAnswer.
                        FeedAnswer answer = (FeedAnswer) mAdapter.getList().get(answerPosition);
                        showReplyContainer(position, answerPosition, answer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: " + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Opens the reply box for an answer. The close icon is sized to keyline_16x and tinted steel,
     * then the box is shown, focused and given the keyboard.
     */
    private void showReplyContainer(final int position, int answerPosition, final FeedAnswer feedAnswer) {
        if (!isAdded()) {
            return;
        }

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_close);
        int dimen = getResources().getDimensionPixelSize(R.dimen.keyline_16x);
        drawable.setBounds(0, 0, dimen, dimen);

        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.steel), PorterDuff.Mode.MULTIPLY);
        textReplyingTo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        replyContainer.setVisibility(View.VISIBLE);
        editTextReply.requestFocus();
        imageViewReply.setShowRemove(true);
        CommonMethods.openKeyboard(getActivity(), editTextReply);

        processAnswerForReply(feedAnswer, position, answerPosition);

        // processAnswerForReply enables the button, so it is disabled again here. Posting then
        // waits for text or a finished image through the text watcher or editorUtil.
        replySubmit.setEnabled(false);
    }

    /**
     * The label is enabled again before the isAdded check, so this happens even when detached. The
     * keyboard is closed only while attached.
     */
    private void hideReplyContainer() {
        replyContainer.setVisibility(View.GONE);
        if (mAnswerReadComments != null) {
            mAnswerReadComments.setEnabled(true);
        }

        if (!isAdded()) {
            return;
        }

        CommonMethods.closeKeyboard(getActivity(), editTextReply);
    }

    /**
     * Sets the replying-to text and replaces the submit listener, so the post always goes to the
     * most recently chosen answer. If the author's profile is unknown, the previous text stays.
     */
    private void processAnswerForReply(final FeedAnswer feedAnswer, final int feedPosition, final Integer answerPosition) {
        FeedProfile replyToProfile = mAdapter.getProfiles().get(feedAnswer.getProfileId());
        if (replyToProfile != null) {
            textReplyingTo.setText(getString(R.string.replying_to, replyToProfile.getName()));
        }

        replySubmit.setEnabled(true);

        replySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.closeKeyboard(getActivity(), editTextReply);
                processDataAndPost(feedAnswer, feedPosition, answerPosition);
            }
        });
    }

    /**
     * Hands the text, the image, the question field and the target answer to editorUtil, which
     * publishes the reply and reports back through the listener. On publish, the answer's loaded
     * and total reply counts both rise by one before rows are redrawn and the new reply is
     * inserted.
     */
    private void processDataAndPost(final FeedAnswer feedAnswer, final int position, final Integer answerPosition) {
        editorUtil.processForPosting(editTextReply, imageViewReply,
                3, feed, feedAnswer, imageMaskUrl, null,
                null, null, null, replySubmit, new FeedEditorUtil.FeedPostListener() {
                    @Override
                    public void onPublished(FeedPostRequest feedPostRequest, int id, FeedReply feedReply) {
                        feedAnswer.incrementCommentsLoaded(1);
                        feedAnswer.incrementNoOfComments(1);
                        // Example: for an answer at row 5 in a 10-row list, row 6 is checked. If
                        // row 6 is a reply, its hide-replies link is turned off and both rows are
                        // redrawn; if it is another answer, only row 5 is redrawn. If the answer
                        // is the last row (row 9 of 10), only it is redrawn.
                        if (mAdapter.getItemCount() > answerPosition + 1) {
                            // There is an item right after the answer
                            Object obj1 = mAdapter.getList().get(answerPosition + 1);
                            if (FeedAnswer.isThisReply(obj1)) {
                                FeedAnswer nextAnswer = (FeedAnswer) obj1;
                                nextAnswer.setShowHideReplies(false);
                                mAdapter.notifyItemChanged(answerPosition + 1);
                                mAdapter.notifyItemChanged(answerPosition);
                            } else if (FeedAnswer.isThisAnswer(obj1)) {
                                mAdapter.notifyItemChanged(answerPosition);
                            }
                        } else if (mAdapter.getItemCount() == answerPosition + 1) {
                            // The answer is the last item in the list
                            mAdapter.notifyItemChanged(answerPosition);
                        }

                        // The server's new discussion id becomes the local reply's id, so it can
                        // be deleted later without a refetch.
                        createAndAddDummyReply(feedPostRequest, feedAnswer, answerPosition, feedReply.getData().getDiscussion().getId());
                        editTextReply.setText("");
                        imageMaskUrl = null;
                        imageViewReply.setImageDrawable(null);
                        imageViewReply.setVisibility(View.GONE);

                        hideReplyContainer();
                    }

                    @Override
                    public void onPublished(FeedPostRequest feedPostRequest, int id, List<Tag> tag) {

                    }

                    @Override
                    public void onFailed(String errorMsg, boolean isImageUploading) {
                        // The error shows on the text field. The box stays open with its content,
                        // so the user can try again.
                        editTextReply.setError(errorMsg);
                    }
                });
    }

    /**
     * Builds a local reply row from what was posted instead of refetching, and inserts it after
     * the answer with a one-entry profile map for the current user. The reply shows its
     * hide-replies link because it was just added.
     */
    private void createAndAddDummyReply(FeedPostRequest discussion, final FeedAnswer feedAnswer, Integer replyFeedPosition, String editedReplyId) {
        FeedAnswer feedReply = new FeedAnswer();
        feedReply.setText(discussion.getText());
        feedReply.setImage(discussion.getImage());
        feedReply.setReply(true);
        feedReply.setShowHideReplies(true); // cause we just replied

        // noOfComments was already raised by one in onPublished, so a value of 1 here means this
        // is the answer's first reply.
        if (feedAnswer.getNoOfComments() - 1 == 0) {
            // This is the first reply to this answer
            feedReply.setShowAddReply(true);
        }

        feedReply.setId(editedReplyId);
        feedReply.setAnswerId(feedAnswer.getId());
        feedReply.setProfileId(selfData.getId());
        // A fixed time label is shown until the next fetch brings the real time.
        feedReply.setTimeString("now");

        List<Object> data = new ArrayList<>();
        data.add(feedReply);

        FeedProfile feedProfile = new FeedProfile();
        feedProfile.setId(selfData.getId());
        feedProfile.setName(selfData.getName());
        feedProfile.setProfilePic(selfData.getProfileImage());

        HashMap<String, FeedProfile> profileHashMap = new HashMap<>();
        profileHashMap.put(mActiveProfileId, feedProfile);

        mAdapter.insertData(data, profileHashMap, null, replyFeedPosition);
    }

    @Override
    public void onRepliesReadLess(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onRepliesImageClick(int position, ImageView imageView, FeedAnswer feedAnswer) {
        openImage(imageView, feedAnswer.getTokenGlideModel(), feedAnswer.getText());
    }

    @Override
    public void onRepliesOptionsClick(final int position, View view, final FeedAnswer feedAnswer) {
        // Reply rows always offer delete only; no author or admin check is made here.
        int[] menu = FeedOptionsBottomSheet.OPTIONS_DELETE;

        FeedOptionsBottomSheet.openSheet(getChildFragmentManager(), menu, new FeedOptionsBottomSheet.FeedOptionsClickListener() {
            @Override
            public void onFeedOptionClick(int option) {
                onOptionsClickInReply(option, feedAnswer, position);
            }
        });
    }

    /**
     * Expects the click on the first reply of an answer, so the answer is the row just above it.
     * The answer's loaded replies are removed and its loaded count is reset to 0. Example: an
     * answer at row 4 with 3 loaded replies, clicked at row 5, calls removeElements(5, 8) and
     * redraws row 4.
     */
    @Override
    public void onHideRepliesClick(final int position, View view, final FeedAnswer feedAnswer) {
        try {
            List<Object> data = mAdapter.getList();
            int answerPosition = position - 1;
            Object object = data.get(answerPosition);
            if (FeedAnswer.isThisAnswer(object)) {
                FeedAnswer answer = (FeedAnswer) object;
                int loadedComments = answer.getCommentsLoaded();
                answer.setCommentsLoaded(0);

                mAdapter.removeElements(position, position + loadedComments);
                mAdapter.notifyItemChanged(answerPosition);
            }
        } catch (Exception e) {
            // This can happen when this is being called and
            // the answers have updated
            Log.d(TAG, "onHideRepliesClick: " + e.getLocalizedMessage());
        }

    }

    /**
     * The load-more link sits on the last loaded reply. Its answer is found by id, and the next
     * page is fetched from the answer's loaded count and inserted at the clicked row.
     */
    @Override
    public void onLoadMoreRepliesClick(final int position, View view, final FeedAnswer feedAnswer) {
        getAnswerObserver(position, feedAnswer.getAnswerId());
        this.loadMoreClick = getAnswerFromIdObserver
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer p) throws Exception {
                        FeedAnswer answer = (FeedAnswer) mAdapter.getList().get(p);
                        fetchReplies(answer, position, answer.getCommentsLoaded());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: " + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Searches upward from the row above position for the answer whose id matches. Example: a
     * click on row 8 whose answer is at row 5 checks rows 7, 6 and 5, then emits 5. The caller
     * must click below the answer it belongs to.
     */
    private void getAnswerObserver(final int position, final String answerId) {
        this.getAnswerFromIdObserver = Observable.just(answerId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String id) throws Exception {
                        Integer foundPosition = null;
                        List<Object> dbAnswers = mAdapter.getList();
                        Object obj;
                        // The list is read on the main thread, where it is changed.
                        for (int i = position - 1; ; i--) {
                            obj = dbAnswers.get(i);
                            if (FeedAnswer.isThisAnswer(obj)) {
                                FeedAnswer answer = (FeedAnswer) obj;
                                if (answer.getId().equals(id)) {
                                    foundPosition = i;
                                    break;
                                }
                            }
                        }
                        return foundPosition;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onNotifyPayload(int position, Object payload) {
        mAdapter.notifyItemChanged(position, payload);
    }

    /**
     * The title is the plain text of the item's HTML, or "Feed" when the item has none.
     */
    private void openImage(ImageView sharedImageView, FeedTokenGlideModel glideModel, String feedText) {
        String title = "Feed";
        if (feedText != null) {
            title = KnifeParser.fromHtml(feedText).toString();
        }

        startActivity(SingleImageFullActivity.getIntent(getActivity(), title, glideModel));
    }

    @Override
    public void onFeedImageClick(int position, View imageView, ImageView sharedImageView, Feed item) {
        openImage(sharedImageView, item.getTokenGlideModel(), item.getText());
    }

    @Override
    public void onFeedFollow(int position, View view, Feed item) {
        // Following the question is what the adapter reports as a follow click, and it goes
        // through upvoteFeed.
        upvoteFeed();
    }

    @Override
    public void onFeedUnFollow(int position, View view, Feed item) {
        downvoteFeed();
    }

    @Override
    public void onFeedOptionsClick(final int position, View view, final Feed feed) {
        // The question's menu always offers all options; no author or admin check is made here.
        FeedOptionsBottomSheet.openSheet(getChildFragmentManager(), FeedOptionsBottomSheet.OPTIONS_ALL, new FeedOptionsBottomSheet.FeedOptionsClickListener() {
            @Override
            public void onFeedOptionClick(int option) {
                onOptionsClick(option, feed);
            }
        });
    }

    @Override
    public void onFeedReadLessClicked(int position, Feed feed) {
        mRecyclerView.scrollToPosition(position);
    }

    @OnClick(R.id.text_format_toggle)
    void onTextFormatClick(View view) {
        // The reply editor's buttons below each hand the reply field or strip to editorUtil, and
        // the attach buttons first close the keyboard.
        editorUtil.onTextFormatClick(replyFormatStrip);
    }

    @OnClick(R.id.text_camera_button)
    void attachCamera(View view) {
        if (!isAdded()) {
            return;
        }

        CommonMethods.closeKeyboard(getActivity(), editTextReply);

        editorUtil.attachCamera(view);
    }

    @OnClick(R.id.text_gallery_button)
    void attachGallery(final View view) {
        if (!isAdded()) {
            return;
        }

        CommonMethods.closeKeyboard(getActivity(), editTextReply);

        // Any earlier gallery load is disposed before a new one starts, so only one load is live
        // at a time.
        if (fetchMediaObserver != null) {
            fetchMediaObserver.dispose();
            fetchMediaObserver = null;
        }

        fetchMediaObserver = editorUtil.attachGallery(view, recyclerViewGalleryFrame, recyclerViewGallery, this);
    }

    @OnClick(R.id.text_open_gallery)
    void onOpenGalleryClick(View view) {
        if (!isAdded()) {
            return;
        }

        CommonMethods.closeKeyboard(getActivity(), editTextReply);
        editorUtil.onOpenGalleryClick(view);
    }

    @OnClick(R.id.text_document_button)
    void attachDocument(View view) {
        if (!isAdded()) {
            return;
        }

        CommonMethods.closeKeyboard(getActivity(), editTextReply);
        editorUtil.attachDocument(view);
    }

    /*
     * Edit text formatting
     * */

    @OnClick(R.id.text_bold_button)
    void onFormatBold(View view) {
        editorUtil.onFormatBold(editTextReply);
    }

    @OnClick(R.id.text_italics_button)
    void onFormatItalics(View view) {
        editorUtil.onFormatItalics(editTextReply);
    }

    @OnClick(R.id.text_underline_button)
    void onFormatUnderline(View view) {
        editorUtil.onFormatUnderline(editTextReply);
    }

    @OnClick(R.id.text_bullets_button)
    void onFormatBulltets(View view) {
        editorUtil.onFormatBulltets(editTextReply);
    }

    @OnClick(R.id.text_link_button)
    void onFormatLink(View view) {
        editorUtil.onFormatLink(editTextReply);
    }

    @OnClick(R.id.text_quote_button)
    void onFormatQuote(View view) {
        editorUtil.onFormatQuote(editTextReply);
    }

    @OnClick(R.id.text_close_format)
    void onFormatClose(View view) {
        editorUtil.onFormatClose(replyFormatStrip);
    }

    /*
        END
     */

    @OnClick(R.id.feed_detail_back)
    void onBackIconClick() {
        // The activity's back handling runs before the keyboard is hidden.
        if (!isAdded()) {
            return;
        }

        getActivity().onBackPressed();
        hideKeyboard();
    }

    /**
     * Sets RESULT_OK with the current question, list position and follow state. The caller gets it
     * once the activity finishes.
     */
    public void onBackPressed() {
        if (!isAdded()) {
            return;
        }

        Intent intent = buildIntentForResult();
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Hides the keyboard from the window of the focused view. It returns quietly when there is no
     * activity, no focus or no window token.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (activity.getCurrentFocus() == null) {
            return;
        }

        if (activity.getCurrentFocus().getWindowToken() == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(activity
                .getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Returns an empty intent when the adapter has no question. The follow flag is set by whether
     * the adapter's follow map has the question's id as a key, the same test that upvoteFeed and
     * downvoteFeed use.
     */
    @NonNull
    private Intent buildIntentForResult() {
        Intent intent = new Intent();

        Feed thisFeed = getFeed();
        if (thisFeed == null) {
            return intent;
        }

        intent.putExtra(ARG_FEED, thisFeed);
        intent.putExtra(ARG_POSITION_ADAPTER, feedPositionInAdapter);
        intent.putExtra(ARG_SELF_UPVOTES, mAdapter.getSelfFollows().containsKey(thisFeed.getId()));
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edited answer triggers a full refetch, but only when the editor returned OK.
        if (requestCode == REQUEST_CODE_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                fetchAnswers(0);
            }
        } else if (requestCode == REQUEST_CODE_ADD_ANSWER) {
            if (resultCode == Activity.RESULT_OK) {
                Feed thisFeed = getFeed();
                if (thisFeed != null) {
                    // The count is raised before the refetch. A question at 0 would otherwise make
                    // updateDataToList show the empty row instead of the new answer.
                    thisFeed.incrementNoOfComments(1);
                }
            }
            // Refetches even when the add-answer screen was cancelled.
            fetchAnswers(0);
        } else if (requestCode == REQUEST_CODE_FEED_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            // The field is replaced before setFeed, so getFeedTags and later edits see the edited
            // question.
            feed = data.getParcelableExtra(ARG_FEED);
            setFeed(feed);
        } else if (requestCode == FeedEditorUtil.REQUEST_CODE_DOCUMENTS &&
                resultCode == Activity.RESULT_OK) {

            if (data == null) {
                return;
            }

            // The previous documentSubscriber is overwritten here. onStop disposes whichever one
            // is current.
            documentSubscriber = editorUtil.handleDocumentChooserResult(data);
        } else {
            // Anything not handled above goes to ImagePicker, which includes crop results started
            // by openCropImageActivity. Only codes it does not take reach super.
            if (!ImagePicker.onActivityResult(getActivity(), requestCode, resultCode, data, this)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onImagePickerError(String message) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onImagePickerSuccess(String filePath) {
        // Shows the picked image in the reply image view. onEventMainThread(UploadEvent) handles
        // the upload result.
        editorUtil.onImagePickerSuccess(imageViewReply, filePath, null,
                replySubmit);
    }

    @Override
    public void openCropImageActivity(Crop crop) {
        if (!isAdded()) {
            return;
        }

        // Starting the crop with this fragment sends the result to this fragment's
        // onActivityResult.
        crop.start(getActivity(), this);
    }

    @Override
    public void onGalleryImageClick(int position, String path) {
        editorUtil.onGalleryImageClick(path, recyclerViewGalleryFrame, this);
    }

    @Override
    public void onAnswerItemClick(int position, View view, FeedAnswer item) {

    }

    @Override
    public void onItemClick(int position, View view, Feed feed, @Nullable ArrayMap<String, View> sharedElements) {

    }

    @Override
    public void onNewCreate() {

    }

    @Override
    public void onNoFeeds() {

    }


    public void onEventMainThread(UploadEvent uploadEvent) {
        // Keeps the returned image URL for the next reply post, and lets editorUtil update the
        // image view and the post button.
        imageMaskUrl = editorUtil.onImageUploadCompleted(uploadEvent, imageViewReply, null, replySubmit);
    }

    /**
     * The bookmark map is updated on success even when the position is invalid. A row is redrawn
     * only if the row at the reported position is still the same answer, since the list may have
     * shifted in the meantime. Success redraws with the bookmark flag as payload, and failure
     * redraws the row without a payload.
     */
    public void onEventMainThread(FeedBookmarkEvent event) {
        if (!isAdded()) {
            return;
        }

        int adapterPosition = event.getPositionInList();

        if (event.isSuccess()) {
            mAdapter.updateSelfBookmarks(event.getAnswer().getId(), event.isBookmarked());

            if (event.getPositionInList() == FeedAnswerBookmarkService.EXTRA_POSITION_INVALID) {
                return;
            }

            Object obj = mAdapter.getItemAt(adapterPosition);
            if (obj instanceof FeedAnswer) {
                FeedAnswer answer = (FeedAnswer) obj;
                if (answer.getId().equals(event.getAnswer().getId())) {
                    mAdapter.notifyItemChanged(event.getPositionInList(), event.isBookmarked());
                }
            }
        } else {
            if (event.getPositionInList() == FeedAnswerBookmarkService.EXTRA_POSITION_INVALID) {
                return;
            }

            Object obj = mAdapter.getItemAt(adapterPosition);
            if (obj instanceof FeedAnswer) {
                FeedAnswer answer = (FeedAnswer) obj;
                if (answer.getId().equals(event.getAnswer().getId())) {
                    mAdapter.notifyItemChanged(event.getPositionInList());
                }
            }
        }
    }

    /**
     * On success, the follow map is updated first. When the row at the reported position is still
     * the same question, its follow count is changed in place and redrawn with the new count as
     * payload. Failure redraws the row without a payload.
     */
    public void onEventMainThread(FeedVoteEvent event) {
        if (!isAdded()) {
            return;
        }

        int adapterPosition = event.getPositionInList();

        if (event.isSuccess()) {
            mAdapter.updateSelfFollows(event.getFeed().getId(), event.isUpVoted());

            if (event.getPositionInList() == FeedUpVoteService.EXTRA_POSITION_INVALID) {
                return;
            }

            Object obj = mAdapter.getItemAt(adapterPosition);
            if (obj instanceof Feed) {
                Feed feed = (Feed) obj;
                if (feed.getId().equals(event.getFeed().getId())) {
                    if (event.isUpVoted()) {
                        feed.increaseFollows();
                    } else {
                        feed.decreaseFollows();
                    }
                    mAdapter.notifyItemChanged(event.getPositionInList(), feed.getFollows());
                }
            }
        } else {
            if (event.getPositionInList() == FeedUpVoteService.EXTRA_POSITION_INVALID) {
                return;
            }

            Object obj = mAdapter.getItemAt(adapterPosition);
            if (obj instanceof Feed) {
                Feed feed = (Feed) obj;
                if (feed.getId().equals(event.getFeed().getId())) {
                    mAdapter.notifyItemChanged(event.getPositionInList());
                }
            }
        }
    }

    /**
     * Edit opens the question editor in edit mode, and its result returns under
     * REQUEST_CODE_FEED_EDIT to setFeed. Delete asks the server to remove the question.
     */
    private void onOptionsClick(int option, Feed feed) {
        switch (option) {
            case FeedOptionsBottomSheet.OPTION_EDIT:
                Intent intent = new Intent(getActivity(), FeedAddUpdateActivity.class);
                intent.putExtra(FeedListActivity.KEY_PROFILE, mActiveProfileId);
                intent.putExtra(FeedListActivity.KEY_GROUP, mActiveGroupId);
                intent.putExtra("key_self", selfData);
                intent.putExtra("key_profile_parcel", profiles.get(feed.getProfileId()));
                intent.putExtra(ARG_FEED, feed);
                intent.putExtra("key_is_in_edit_mode", true);
                startActivityForResult(intent, REQUEST_CODE_FEED_EDIT);
                break;
            case FeedOptionsBottomSheet.OPTION_DELETE:
                deleteFeed(feed);
                break;
        }
    }

    /**
     * Both options use the feed field as the question. Edit sends the question and the answer to
     * the editor in edit mode, and its result under REQUEST_CODE_EDITOR triggers a refetch.
     */
    private void onOptionsClick(int option, FeedAnswer feedAnswer, int position) {
        switch (option) {
            case FeedOptionsBottomSheet.OPTION_DELETE:
                deleteAnswer(feed, feedAnswer, position);
                break;
            case FeedOptionsBottomSheet.OPTION_EDIT:
                Intent intent = new Intent(getActivity(), FeedAddUpdateActivity.class);
                intent.putExtra(FeedListActivity.KEY_PROFILE, mActiveProfileId);
                intent.putExtra(FeedListActivity.KEY_GROUP, mActiveGroupId);
                intent.putExtra("key_self", mAdapter.getSelfData());
                intent.putExtra(ARG_FEED, feed); // send the actual feed also
                intent.putExtra("key_profile_parcel", profiles.get(feed.getProfileId()));
                intent.putExtra(ARG_ANSWERS, feedAnswer);
                intent.putExtra("key_is_in_edit_mode", true);
                startActivityForResult(intent, REQUEST_CODE_EDITOR);
                break;
        }
    }

    /**
     * Replies only handle delete; other options are ignored.
     */
    private void onOptionsClickInReply(int option, FeedAnswer feedAnswer, int position) {
        switch (option) {
            case FeedOptionsBottomSheet.OPTION_DELETE:
                deleteReply(feed, feedAnswer, position);
                break;
        }
    }

    /**
     * Requests 20 answers starting at offset. Offset 0 is a refresh that rebuilds the list from
     * the header rows, and other offsets append. Nothing is sent when detached or when the adapter
     * has no question, which is why onViewCreated renders the passed-in data first.
     */
    private void fetchAnswers(final int offset) {
        if (!isAdded()) {
            return;
        }

        boolean refresh = false;
        if (offset == 0) {
            refresh = true;
        }

        final Feed thisFeed = getFeed();
        if (thisFeed == null) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_FETCH_ANSWERS);
        // The request carries the profile, group and question ids, the page window, the device's
        // time zone offset and its language code.
        fetchAnswersCall = Belravan.getFeedServer()
                .fetchAnswersForFeed(requestType, AuthTokenString, mActiveProfileId, mActiveGroupId,
                        thisFeed.getId(), offset, 20, Helper.getTimeZoneOffset(), Locale.getDefault().getLanguage());

        final boolean finalRefresh = refresh;
        ServerInterface.doServerCall(getActivity(), fetchAnswersCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                AnswerBase answerBase = (AnswerBase) response.body();
                if (answerBase == null) {
                    Belravan.showToast(getActivity(), getString(R.string.feed_comment_failed_loading));
                    return;
                }
                AnswerData answerData = answerBase.getData();
                if (answerData == null) {
                    Belravan.showToast(getActivity(), getString(R.string.feed_comment_failed_loading));
                    return;
                }

                // Only a refresh with no answers resets the count to 0, so an empty later page
                // never changes it.
                if(finalRefresh && (answerData.getComments() == null ||
                        answerData.getComments().size() == 0)) {
                    // Update the number of comments to 0
                    thisFeed.setNoOfComments(0);
                }

                updateDataToList(answerData.getComments(), answerData.getProfiles(),
                        answerData.getSelfUpvotes(), null, selfData, answerData.is_admin(), finalRefresh);
                // Row 1 is where updateDataToList puts the question, so this redraws it with the
                // new data.
                mAdapter.notifyItemChanged(1);
                stopLoading();
            }

            @Override
            public void onTokenRefreshed() {
                // Retries with the same offset after the token is refreshed.
                fetchAnswers(offset);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }
                Belravan.showToast(getActivity(), exception.getMessage());
                // The spinner stops on failure.
                stopLoading();
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }
                Belravan.showToast(getActivity(), getString(R.string.feed_comment_failed_loading));
                stopLoading();
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }
                Belravan.showToast(getActivity(), getString(R.string.no_internet_found_longer));
                stopLoading();
            }

            @Override
            public void onSpecialSuccess(String msg) {

            }
        });
    }

    /**
     * Asks the server to delete the question while a progress dialog, built with the call, is
     * shown. Success closes the screen with the deleted flag. Errors show an error dialog, and a
     * token refresh dismisses the dialog and runs the whole method again with new dialogs.
     */
    private void deleteFeed(final Feed feed) {
        if (!isAdded()) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_DELETE_QUESTION);
        deleteQuestionCall = Belravan.getFeedServer().deleteFeedQuestion(requestType, AuthTokenString,
                mActiveProfileId, mActiveGroupId, feed.getId());

        final MaterialDialog progressDialog = Belravan.buildProgressDialogWithFinishActivity(getActivity(),
                getString(R.string.loading), getString(R.string.loading_delete_feed_question), deleteQuestionCall);

        final MaterialDialog errorDialog = Belravan.buildErrorDialog(getActivity(), "", null);
        progressDialog.show();

        ServerInterface.doServerCall(getActivity(), deleteQuestionCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                finishActivityWithDeleteFeed();
            }

            @Override
            public void onTokenRefreshed() {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                deleteFeed(feed);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(exception.getMessage());
                errorDialog.show();
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(getString(R.string.generic_failed_message));
                errorDialog.show();
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(getString(R.string.no_internet_found_longer));
                errorDialog.show();
            }

            @Override
            public void onSpecialSuccess(String msg) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The normal result extras plus the deleted flag are set before the activity finishes.
     */
    private void finishActivityWithDeleteFeed() {
        Intent intent = buildIntentForResult();
        intent.putExtra(ACTION_FEED_DELETED, true);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Marks the follow in the adapter map before the request. A second tap while the request runs
     * finds the key and returns. Success sets upVoted, adds one follow and redraws the question
     * row with the count as payload. Each failure redraws the row and sets the entry back to
     * false, and a token refresh does the same before running again.
     */
    private synchronized void upvoteFeed() {
        if (!isAdded()) {
            return;
        }

        final Feed thisFeed = getFeed();
        if (thisFeed == null) {
            return;
        }

        if (mAdapter.getSelfFollows().containsKey(thisFeed.getId())) {
            return;
        }

        mAdapter.updateSelfFollows(thisFeed.getId(), true);
        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_FOLLOW_QUESTION);
        upvoteQuestionCall = Belravan.getFeedServer().upVoteQuestion(requestType, AuthTokenString,
                mActiveProfileId, mActiveGroupId, thisFeed.getId());
        ServerInterface.doServerCall(getActivity(), upvoteQuestionCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                upVoted = true;
                thisFeed.increaseFollows();
                mAdapter.updateSelfFollows(thisFeed.getId(), upVoted);
                mAdapter.notifyItemChanged(getFeedPosition(), thisFeed.getFollows());
            }

            @Override
            public void onTokenRefreshed() {
                mAdapter.updateSelfFollows(thisFeed.getId(), false);
                upvoteFeed();
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.updateSelfFollows(thisFeed.getId(), false);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.updateSelfFollows(thisFeed.getId(), false);
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.updateSelfFollows(thisFeed.getId(), false);
            }

            @Override
            public void onSpecialSuccess(String msg) {

            }
        });
    }

    private int getFeedPosition() {
        return mAdapter.getFirstFeedPosition();
    }

    /**
     * The mirror of upvoteFeed: it runs only when the follow key is present, and it marks the
     * entry false before the request. Success clears upVoted and removes one follow. Failures and
     * a token refresh set the entry back to true.
     */
    private synchronized void downvoteFeed() {
        if (!isAdded()) {
            return;
        }

        final Feed thisFeed = getFeed();
        if (thisFeed == null) {
            return;
        }

        if (!mAdapter.getSelfFollows().containsKey(thisFeed.getId())) {
            return;
        }

        mAdapter.updateSelfFollows(thisFeed.getId(), false);
        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_UNFOLLOW_QUESTION);
        downvoteQuestionCall = Belravan.getFeedServer().downVoteQuestion(requestType, AuthTokenString, mActiveProfileId, mActiveGroupId, thisFeed.getId());
        ServerInterface.doServerCall(getActivity(), downvoteQuestionCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }

                upVoted = false;
                thisFeed.decreaseFollows();
                mAdapter.updateSelfFollows(thisFeed.getId(), upVoted);
                mAdapter.notifyItemChanged(getFeedPosition(), thisFeed.getFollows());
            }

            @Override
            public void onTokenRefreshed() {
                mAdapter.updateSelfFollows(thisFeed.getId(), true);
                downvoteFeed();
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.updateSelfFollows(thisFeed.getId(), true);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.updateSelfFollows(thisFeed.getId(), true);
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.updateSelfFollows(thisFeed.getId(), true);
            }

            @Override
            public void onSpecialSuccess(String msg) {

            }
        });
    }

    /**
     * Deletes an answer under a progress dialog. On success its row is removed and the question's
     * count drops by one. The question row and the count row after it are redrawn, and the list is
     * refetched from the start.
     */
    private void deleteAnswer(final Feed feed, final FeedAnswer feedAnswer, final int position) {
        if (!isAdded()) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_DELETE_ANSWER);
        deleteAnswerCall = Belravan.getFeedServer().deleteFeedAnswer(requestType, AuthTokenString, mActiveProfileId,
                mActiveGroupId, feed.getId(), feedAnswer.getId());

        final MaterialDialog progressDialog = Belravan.buildProgressDialogWithFinishActivity(getActivity(),
                getString(R.string.loading), getString(R.string.loading_delete_feed_answer), deleteAnswerCall);

        final MaterialDialog errorDialog = Belravan.buildErrorDialog(getActivity(), "", null);
        progressDialog.show();

        ServerInterface.doServerCall(getActivity(), deleteAnswerCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();

                mAdapter.deleteElement(position);
                mAdapter.notifyItemRemoved(position);

                feed.incrementNoOfComments(-1);
                mAdapter.notifyItemChanged(getFeedPosition());
                mAdapter.notifyItemChanged(getFeedPosition() + 1);

                // Example: deleting the only answer takes the count from 1 to 0, so an empty row
                // is appended until the refetch rebuilds the list.
                if (feed.getNoOfComments() == 0) {
                    // All the answers are deleted
                    // Show that empty text
                    List<Object> emptyObj = new ArrayList<>(1);
                    emptyObj.add(FeedType.createTypeEmpty());
                    mAdapter.appendData(emptyObj, null, null, null, null, null, false, mAdapter.isAdmin());
                }

                fetchAnswers(0);
            }

            @Override
            public void onTokenRefreshed() {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                deleteAnswer(feed, feedAnswer, position);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(exception.getMessage());
                errorDialog.show();
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(getString(R.string.generic_failed_message));
                errorDialog.show();
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(getString(R.string.no_internet_found_longer));
                errorDialog.show();
            }

            @Override
            public void onSpecialSuccess(String msg) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Nothing changes before the server answers. On success the answer's vote count and the user's
     * upvote entry change and the row is redrawn with the count as payload. Failures only redraw
     * the row.
     */
    private synchronized void upVoteAnswer(final FeedAnswer feedAnswer, final int position) {
        if (!isAdded()) {
            return;
        }

        final Feed thisFeed = getFeed();
        if (thisFeed == null) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_UPVOTE_ANSWER);
        upvoteAnswerCall = Belravan.getFeedServer().upVoteFeedAnswer(requestType, AuthTokenString, mActiveProfileId,
                mActiveGroupId, thisFeed.getId(), feedAnswer.getId());
        ServerInterface.doServerCall(getActivity(), upvoteAnswerCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                feedAnswer.increaseUpVotes();
                mAdapter.updateSelfAnswerUpVotes(feedAnswer.getId(), true);
                mAdapter.notifyItemChanged(position, feedAnswer.getUpVote());
            }

            @Override
            public void onTokenRefreshed() {
                upVoteAnswer(feedAnswer, position);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onSpecialSuccess(String msg) {

            }
        });
    }

    /**
     * Same flow as upVoteAnswer, but lowers the vote count and clears the user's upvote entry.
     */
    private void downVoteAnswer(final FeedAnswer feedAnswer, final int position) {
        if (!isAdded()) {
            return;
        }

        final Feed thisFeed = getFeed();
        if (thisFeed == null) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_DOWNVOTE_ANSWER);
        downvoteAnswerCall = Belravan.getFeedServer().downVoteFeedAnswer(requestType, AuthTokenString, mActiveProfileId,
                mActiveGroupId, thisFeed.getId(), feedAnswer.getId());
        ServerInterface.doServerCall(getActivity(), downvoteAnswerCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                feedAnswer.decreaseUpVotes();
                mAdapter.updateSelfAnswerUpVotes(feedAnswer.getId(), false);
                mAdapter.notifyItemChanged(position, feedAnswer.getUpVote());
            }

            @Override
            public void onTokenRefreshed() {
                downVoteAnswer(feedAnswer, position);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onSpecialSuccess(String msg) {

            }
        });
    }

    /**
     * Fetches 5 replies for an answer from offset, and inserts them at position, the clicked row.
     * That row is either the answer itself or the last loaded reply. If it is a reply, its
     * load-more link is turned off; when replies came back, its add-reply link is turned off too,
     * since the last new reply takes both over.
     */
    private void fetchReplies(final FeedAnswer answer, final int position, int offset) {
        if (!isAdded()) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_FETCH_COMMENTS);
        Call<CommentBase> fetchCommentsCall = Belravan.getFeedServer().fetchCommentsForAnswer(requestType, AuthTokenString,
                mActiveProfileId, mActiveGroupId, feed.getId(), answer.getId(), offset, 5, Helper.getTimeZoneOffset(), Locale.getDefault().getLanguage());

        ServerInterface.doServerCall(getActivity(), fetchCommentsCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }

                CommentBase commentBase = (CommentBase) response.body();

                if (commentBase == null) {
                    return;
                }

                CommentData commentData = commentBase.getData();

                if (commentData == null) {
                    return;
                }

                Object obj2 = mAdapter.getList().get(position);
                if (FeedAnswer.isThisReply(obj2)) {
                    FeedAnswer answer2 = (FeedAnswer) obj2;
                    answer2.setShowMoreReplies(false);
                    mAdapter.notifyItemChanged(position);
                }

                ArrayList<FeedAnswer> comments = (ArrayList<FeedAnswer>) commentData.getDiscussions();
                if (comments != null && comments.size() > 0) {

                    if (FeedAnswer.isThisReply(obj2)) {
                        FeedAnswer answer2 = (FeedAnswer) obj2;
                        answer2.setShowAddReply(false);
                        mAdapter.notifyItemChanged(position);
                    }

                    // On the first page, the first reply carries the hide-replies link.
                    if (answer.getCommentsLoaded() == 0) {
                        comments.get(0).setShowHideReplies(true);
                    }

                    answer.incrementCommentsLoaded(comments.size());

                    // Update the comments
                    for (int i = 0; i < comments.size(); i++) {
                        // Example: an answer with 12 replies that has 10 loaded after this page
                        // shows add reply and load more on the last reply. A page that brings the
                        // loaded count to 12 shows only add reply.
                        if (i == comments.size() - 1) {
                            comments.get(i).setShowAddReply(true); // show add reply on the last loaded reply

                            // Load-more is hidden once every reply of the answer is loaded.
                            if (answer.getNoOfComments() == answer.getCommentsLoaded()) {
                                // This is the last comment so don't show load more
                            } else {
                                // show load more replies
                                comments.get(i).setShowMoreReplies(true);
                            }
                        }
                        comments.get(i).setReply(true);
                    }
                } else {
                    // An empty page inserts nothing. The clicked reply's load-more link was
                    // already turned off above, so the link stays hidden.
                    Belravan.showErrorSnackBar(getActivity(), "There are no more replies");
                    return;
                }
                List<Object> data = new ArrayList<>();
                data.addAll(comments);

                // The response's profiles and the user's upvotes go in with the rows, so the new
                // replies can show names and vote state.
                mAdapter.insertData(data, commentData.getProfiles(), commentData.getSelfUpvotes(), position);
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onTokenRefreshed() {
                fetchReplies(answer, position, offset);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }
                Belravan.showErrorSnackBar(getActivity(), exception.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }
                Belravan.showErrorSnackBar(getActivity(), getString(R.string.feed_comment_failed_loading));
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }
                Belravan.showErrorSnackBar(getActivity(), getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onSpecialSuccess(String msg) {

            }
        });
    }

    /**
     * Deletes a reply under a progress dialog using its answer id and its own id. On success only
     * the reply's row is removed; a token refresh dismisses the dialog and runs the whole method
     * again.
     */
    private void deleteReply(final Feed feed, final FeedAnswer comment, final int position) {
        if (!isAdded()) {
            return;
        }

        String AuthTokenString = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_DELETE_REPLY);
        Call<ResponseBody> deleteReplyCall = Belravan.getFeedServer().deleteFeedReply(requestType, AuthTokenString,
                mActiveProfileId, mActiveGroupId, feed.getId(), comment.getAnswerId(), comment.getId());

        final MaterialDialog progressDialog = Belravan.buildProgressDialogWithFinishActivity(getActivity(),
                getString(R.string.loading), getString(R.string.loading_delete_feed_reply), deleteReplyCall);

        final MaterialDialog errorDialog = Belravan.buildErrorDialog(getActivity(), "", null);
        progressDialog.show();

        ServerInterface.doServerCall(getActivity(), deleteReplyCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();

                mAdapter.deleteReplyElement(position);
                mAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onTokenRefreshed() {
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                deleteReply(feed, comment, position);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(exception.getMessage());
                errorDialog.show();
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(getString(R.string.generic_failed_message));
                errorDialog.show();
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                errorDialog.setContent(getString(R.string.no_internet_found_longer));
                errorDialog.show();
            }

            @Override
            public void onSpecialSuccess(String msg) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Start from the beginning
        fetchAnswers(0);
    }

    @Override
    public void onTagClick(int position, Tag tag) {
        startActivity(FeedTagDetailActivity.startTagActivity(getActivity(), mActiveProfileId, mActiveGroupId, tag));
    }

    @Override
    public void onTagRemoveClick(int position, String tagName) {

    }

    @Override
    @Nullable
    public String getEmptyText() {
        return getString(R.string.empty_feed_comment_subtitle);
    }

    @Override
    @Nullable
    public List<Tag> getFeedTags() {
        // Reads the feed field, which onActivityResult replaces before setFeed, so the tags follow
        // the latest edit.
        return feed.getTags();
    }

    @Override
    @Nullable
    public String getNumberCountText() {
        // Uses 0 when the adapter has no question yet.
        Feed thisFeed = getFeed();
        return getString(R.string.row_answer, thisFeed != null ? thisFeed.getNoOfComments() : 0);
    }

    @Override
    public void onLinkClick(int position, String url) {
        // Opening a page needs an attached activity.
        if(!isAdded()) {
            return;
        }

        CommonMethods.openWebPage(getActivity(), url);
    }
}
