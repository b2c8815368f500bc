/*
 * Shows a paged, pull-to-refresh list of feed posts with their answer rows. It loads by `mode` or,
 * when the host intent sets the custom flag, through a notification-specific request.
 * onViewCreated reads the arguments and, on first creation, the host intent's extras; it builds
 * the RecyclerView and adapter, then calls refreshData. Each fetch sends its Call through
 * ServerInterface.doServerCall and passes the returned FeedData to updateRecyclerView, which
 * flattens feeds and answers into one adapter list. Scrolling to the end fetches the next page,
 * offset by the count of Feed rows already shown. Vote and bookmark outcomes arrive as EventBus
 * events while the fragment is started, and separate layouts show the empty, offline and error
 * states.
 */
package com.belravan.unnayan.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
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
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.feed.FeedGenericAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.FeedBookmarkEvent;
import com.belravan.unnayan.eventbus.FeedVoteEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.fragments.feed.FeedOptionsBottomSheet;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.interfaces.feed.AnswersListener;
import com.belravan.unnayan.interfaces.feed.FeedsGenericsListener;
import com.belravan.unnayan.interfaces.feed.FeedsListener;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.model.feed.FeedBase;
import com.belravan.unnayan.model.feed.FeedData;
import com.belravan.unnayan.model.feed.FeedProfile;
import com.belravan.unnayan.model.feed.FeedType;
import com.belravan.unnayan.model.feed.SelfData;
import com.belravan.unnayan.model.feed.Tag;
import com.belravan.unnayan.service.FeedAnswerBookmarkService;
import com.belravan.unnayan.service.FeedUpVoteService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.EndlessRecyclerViewScrollListener;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.ImprovedDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import icepick.State;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives the adapter's row callbacks and the swipe-to-refresh gesture. The adapter is built with
 * this fragment as three of its listeners, so all list loading, navigation and vote handling start
 * from these callbacks.
 */
public class FeedListFragment extends BaseFragment implements FeedsListener, AnswersListener, FeedsGenericsListener
        , SwipeRefreshLayout.OnRefreshListener {

    /**
     * KEY_PROFILE, KEY_GROUP and KEY_MODE are read from the fragment arguments that newInstance
     * fills. KEY_IS_CUSTOM, KEY_TAG and the notification keys are read from the host activity's
     * intent instead, and only when there is no saved state.
     */
    public static final String KEY_PROFILE = "key_profile";
    public static final String KEY_IS_CUSTOM = "key_is_custom_feeds";
    public static final String KEY_GROUP = "key_group";
    public static final String KEY_MODE = "key_mode";
    public static final String KEY_IS_BOOKMARK = "key_is_bookmark";
    public static final String KEY_TAG = "key_tag";
    public static final String KEY_NOTIFICATION_DATA_ID = "key_n_d_id";
    public static final String KEY_NOTIFICATION_ID = "key_n_id";
    public static final String KEY_NOTIFICATION_ROUTE = "key_not_route";
    public static final String KEY_NOTIFICATION_TYPE = "key_n_type";
    public static final String TAG = FeedListFragment.class.getSimpleName();

    /**
     * Page size sent as the limit on every paged request. The matching offset is not a page number
     * but the count of Feed rows already in the adapter, so with 20 per page the second request
     * asks for offset 20.
     */
    private static final int DEFAULT_ITEM_PER_PAGE = 20;
    /**
     * Request codes for startActivityForResult. onActivityResult branches on them to reload the
     * list, update one row or remove one row.
     */
    public static final int REQUEST_FEED_CREATE = 251;
    public static final int REQUEST_FEED_DETAIL = 252;
    public static final int REQUEST_FEED_EDIT = 253;
    /**
     * Values for `mode`. The mode picks the fetch method in fetchDifferentFeeds and the
     * empty-state layout in onNoFeeds. It is also passed as the screen id to FeedUpVoteService,
     * and FeedVoteEvent rows are updated only when their screen id equals the current mode.
     * MODE_TAGS needs a non-null `tag`, because fetchTagPosts reads its id.
     */
    public static final int MODE_ALL_FEED = 4;
    public static final int MODE_ANSWER_BOOKMARKED = 6;
    public static final int MODE_TAGS = 7;
    public static final int MODE_QUESTIONS_FOLLOWED = 5;
    public static final int MODE_UNANSWERED_QUESTION = 8;


    /**
     * ButterKnife binds these views in onViewCreated, and they are null before that. The
     * FrameLayouts and noAnswerPosted are state layouts that onNoFeeds and ServiceListener turn on
     * and hideEmptyState hides again.
     */
    @BindView(R.id.progress_feed_list)
    ProgressBar progressBar;
    @BindView(R.id.feed_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.feed_list)
    RecyclerView recyclerView;
    @BindView(R.id.idNoBookmarksFound)
    FrameLayout noBookmarksFound;
    @BindView(R.id.idNoUnansweredQuestion)
    FrameLayout noUnansweredQuestion;
    @BindView(R.id.idNoQuestionFollowed)
    FrameLayout noQuestionFollowed;
    @BindView(R.id.idNoAnswerPosted)
    LinearLayout noAnswerPosted;
    @BindView(R.id.idNoInternetLayout)
    FrameLayout noInternetLayout;
    @BindView(R.id.idSomethingWrong)
    FrameLayout somethingWrong;
    @BindView(R.id.idNoFeedsLayout)
    FrameLayout noFeedsLayout;
    @State
    String mActiveGroupId;
    @State
    String mActiveProfileId;
    /**
     * Created in setupRecyclerView during onViewCreated. moveToTop handles the case where it is
     * still null.
     */
    private FeedGenericAdapter adapter;
    @State
    boolean isCustomFeeds;
    @State
    String notificationId;
    @State
    String notificationRoute;
    @State
    String notificationDataId;
    @State
    int notificationType;
    @State
    boolean isFullScreenImageOpenedInFeed = false;
    @State
    int mode = MODE_ALL_FEED;
    @State
    Tag tag;
    /**
     * Kept only so onDestroy can cancel them. Each fetch overwrites the field for its kind, so
     * only the most recent call of each kind is cancelled. Fields for modes that never load stay
     * null.
     */
    private Call<FeedBase> fetchFeedsCall;
    private Call<FeedBase> fetchFollowsCall;
    private Call<FeedBase> fetchTagsCall;
    private Call<FeedBase> fetchUnansweredQue;
    private Call<FeedBase> fetchAnswersBookmarksCall;
    private Call<ResponseBody> fetchCustomFeedsCall;

    /**
     * The three values travel as fragment arguments, which onViewCreated reads back each time the
     * view is created.
     */
    public static FeedListFragment newInstance(String profile , String group , int mode) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GROUP , group);
        bundle.putString(KEY_PROFILE , profile);
        bundle.putInt(KEY_MODE , mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself; the container only supplies layout parameters.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feed_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below touches the bound views, including setupRecyclerView and
        // refreshData.
        ButterKnife.bind(this, view);

        // Read on every view creation, so profile, group and mode always come from the arguments,
        // even after state has been restored.
        if (getArguments() != null) {
            mActiveProfileId = getArguments().getString(KEY_PROFILE);
            mActiveGroupId = getArguments().getString(KEY_GROUP);
            mode = getArguments().getInt(KEY_MODE, MODE_ALL_FEED);
        }

        // Intent extras are read only on first creation; with saved state these fields are left as
        // they are. A missing notification type becomes -1 and a missing tag becomes null.
        if (savedInstanceState == null) {

            isCustomFeeds = getActivity().getIntent().getBooleanExtra(KEY_IS_CUSTOM, false);
            notificationId = getActivity().getIntent().getStringExtra(KEY_NOTIFICATION_ID);
            notificationRoute = getActivity().getIntent().getStringExtra(KEY_NOTIFICATION_ROUTE);
            notificationDataId = getActivity().getIntent().getStringExtra(KEY_NOTIFICATION_DATA_ID);
            notificationType = getActivity().getIntent().getIntExtra(KEY_NOTIFICATION_TYPE, -1);
            tag = getActivity().getIntent().getParcelableExtra(KEY_TAG);
        }

        // setupRecyclerView builds the adapter from mActiveProfileId and mActiveGroupId, so it
        // must come after the arguments are read.
        setupRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.feedBlue
                , R.color.md_deep_purple_300
                , R.color.md_red_300
                , R.color.greyish_brown
                , R.color.md_green_300);


        // First load: shows the loader and replaces whatever the adapter holds.
        refreshData(true, true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the onEventMainThread handlers run only
        // while the fragment is started. Events posted while it is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending for every list kind. cancelNetworkCall skips fields
        // that were never assigned.
        cancelNetworkCall(fetchFeedsCall);
        cancelNetworkCall(fetchFollowsCall);
        cancelNetworkCall(fetchUnansweredQue);
        cancelNetworkCall(fetchAnswersBookmarksCall);
        cancelNetworkCall(fetchTagsCall);
        cancelNetworkCall(fetchCustomFeedsCall);
    }

    private void cancelNetworkCall(Call call) {
        if (call != null) call.cancel();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) return;
        // Any result other than RESULT_OK, including a cancelled detail screen, is dropped before
        // super.onActivityResult is reached.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Every OK result starts a reload from offset 0 that clears the list. The per-request
            // updates below still run against the adapter's current rows.
            refreshData(true, true);
        }
        // Detail result. The extras carry the feed as it stands after detail, its row position and
        // a deletion flag. A deleted feed is removed by position without any id check.
        if (requestCode == REQUEST_FEED_DETAIL && data != null) {
            Feed feed = data.getParcelableExtra("item_feed");

            int position = data.getIntExtra("item_position_in_adapter", -1);
            if (data.getBooleanExtra("ACTION_FEED_DELETED", false) && position != -1) {
                adapter.deleteElement(position);
                return;
            }
            if (feed == null || position == -1) return;

            // If detail sent no follow state, the adapter's current follow state for that feed id
            // is kept.
            boolean selfUpVoted = data.getBooleanExtra("feed_self_upvotes"
                    , adapter.getSelfFollows().containsKey(feed.getId()));
            Object object = adapter.getItemAt(position);
            if (object == null) return;
            if (!(object instanceof Feed)) return;
            // Updates the row only if it still holds the same feed id, so a list that changed
            // while detail was open is left alone. Example: detail opened for feed X at row 4; the
            // list reloads and row 4 now holds Y; the ids differ and nothing is updated.
            if (!((Feed) object).getId().equals(feed.getId())) return;
            adapter.updateItemAt(position, feed, feed.getId(), selfUpVoted);

            return;
        }
        if (requestCode == REQUEST_FEED_CREATE) {
            // A new post also triggers fetchFeeds from offset 0, whatever the current mode.
            fetchFeeds(0, true, true);
            return;
        }
        if (requestCode == REQUEST_FEED_EDIT) {
            // Edit result: same position and id checks as the detail branch, but only the feed
            // content is replaced, without follow state.
            Feed feed = data.getParcelableExtra("item_feed");

            int position = data.getIntExtra("item_position_in_adapter", -1);
            if (feed == null || position == -1) return;
            Object object = adapter.getItemAt(position);
            if (!(object instanceof Feed)) return;
            if (!((Feed) object).getId().equals(feed.getId())) return;
            adapter.updateItemAt(position, feed);

            return;
        }
        // Reached only for request codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Returning true lets the animator rebind a changed row in the same ViewHolder. Payload
        // updates such as a new follow or vote count then redraw in place instead of swapping in a
        // second holder.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(layoutManager);

        // The page number the listener passes is ignored. loadMoreDataOnPagination computes the
        // next offset from the adapter's Feed rows.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onScrollChange(RecyclerView recyclerView, int scrollState) {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreDataOnPagination();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // The fragment is passed for three listener parameters, so every row callback below
        // arrives here.
        adapter = new FeedGenericAdapter(getActivity() , mActiveProfileId, mActiveGroupId
                , this, this, this, null, null
                , R.layout.feed_list_content, R.layout.answer_sublist_content);
        recyclerView.setAdapter(adapter);

    }


    /**
     * With custom feeds the request always starts at offset 0 and clears the list, whatever
     * clearData says. Otherwise the current mode picks the request.
     */
    public void refreshData(boolean showLoader, boolean clearData) {
        if (isCustomFeeds) {
            fetchCustomFeeds(0, showLoader, true);
            return;
        }

        fetchDifferentFeeds(0, showLoader, clearData);
    }


    /**
     * Returns without loading in custom mode, so pagination never requests more custom feeds. A
     * mode value not listed here sends no request and leaves the loader as it was.
     */
    private void fetchDifferentFeeds(int offset, boolean showLoader, boolean clearData) {
        if (isCustomFeeds) return;
        if (mode == MODE_ALL_FEED) {
            fetchFeeds(offset, showLoader, clearData);
        } else if (mode == MODE_TAGS) {
            fetchTagPosts(offset, showLoader, clearData);
        } else if (mode == MODE_ANSWER_BOOKMARKED) {
            fetchAnswersBookmarks(offset, showLoader, clearData);
        } else if (mode == MODE_QUESTIONS_FOLLOWED) {
            fetchQuestionsFollowed(offset, showLoader, clearData);
        } else if (mode == MODE_UNANSWERED_QUESTION) {
            fetchUnAnsweredQuestion(offset, showLoader, clearData);
        }
    }

    /**
     * Flattens the response into adapter rows, then checks whether any Feed row remains. Example:
     * feeds [A, B] with comments {A: a1} give [A, a1, B]. With no comments and bookmarked answers
     * {B: [b1, b2]}, they give [A, B, b1, b2]. When both maps are present, the comments are used
     * and the bookmarked answers are ignored.
     */
    private void updateRecyclerView(FeedData data, boolean clearData) {

        List<Object> list = new ArrayList<>();
        // A full reload of the all-feed list starts with the create-post row; pages appended later
        // do not get another one.
        if(clearData && mode == MODE_ALL_FEED){
            list.add(FeedType.createTypeCreate());
        }

        List<Feed> feeds = null;
        HashMap<String, FeedProfile> profileList = new HashMap<>();
        HashMap<String, Boolean> selfFollows = new HashMap<>();
        HashMap<String, Boolean> selfBoomarks = new HashMap<>();
        HashMap<String, Boolean> selfUpVotes = new HashMap<>();
        SelfData self = null;
        // Defaults used when data is null: empty maps, no self data and not admin, so the adapter
        // still receives a complete call.
        Boolean isUserAdmin = false;
        if (data != null) {
            feeds = data.getFeeds();
            HashMap<String, FeedAnswer> comments = data.getComments();
            HashMap<String, ArrayList<FeedAnswer>> answerBookmarks = data.getBookmarkedAnswers();
            //place each feed's answer, or else its bookmarked answers, right below it
            if (feeds != null && comments != null) {
                for (Feed feed : feeds) {
                    list.add(feed);
                    if (comments.containsKey(feed.getId())) {
                        list.add(comments.get(feed.getId()));
                    }
                }
            } else if (feeds != null && answerBookmarks != null) {
                for (Feed feed : feeds) {
                    list.add(feed);
                    if (answerBookmarks.containsKey(feed.getId())) {
                        list.addAll(answerBookmarks.get(feed.getId()));
                    }
                }
            } else if (feeds != null) {
                list.addAll(feeds);
            }
            // Lookup maps for profiles and for the user's own follows, bookmarks and votes. They
            // are keyed by id and handed to the adapter along with the rows.
            profileList = data.getProfiles();
            selfFollows = data.getSelfFollows();
            selfBoomarks = data.getSelfBookmarks();
            selfUpVotes = data.getSelfUpVotes();
            self = data.getSelf();
            isUserAdmin = data.isAdmin();
        }


        adapter.appendData(list, profileList, selfUpVotes, selfFollows, selfBoomarks, self
                , clearData , isUserAdmin);

        // Only Feed rows are counted, so a list holding just the create-post row still shows the
        // empty state.
        checkForNoFeeds();
    }

    /**
     * Having no connection takes precedence over every mode-specific empty layout. MODE_TAGS and
     * unknown modes fall back to the generic no-feeds layout. The recycler's visibility is not
     * changed here.
     */
    @Override
    public void onNoFeeds() {
        if (!isAdded()) return;
        ConnectivityManager cm = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = Belravan.isNetworkAvailable(cm);
        if (!isConnected) {
            noInternetLayout.setVisibility(View.VISIBLE);
        } else if (mode == MODE_ALL_FEED) {
            noFeedsLayout.setVisibility(View.VISIBLE);
        } else if (mode == MODE_QUESTIONS_FOLLOWED) {
            noQuestionFollowed.setVisibility(View.VISIBLE);
        } else if (mode == MODE_ANSWER_BOOKMARKED) {
            noBookmarksFound.setVisibility(View.VISIBLE);
        } else if (mode == MODE_UNANSWERED_QUESTION) {
            noUnansweredQuestion.setVisibility(View.VISIBLE);
        } else {
            noFeedsLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(int position, View view, Feed item, @Nullable ArrayMap<String, View> sharedElements) {
        openFeedDetail(item, position, sharedElements);
    }

    @Override
    public void onAnswerItemClick(int position, View view, FeedAnswer answer) {

        // An answer row opens its parent feed, looked up by the answer's feed id and the row
        // position. If no feed is found, the click is ignored.
        Feed feed = adapter.findFeed(answer.getFeedId(), position);
        if (feed == null) return;
        openFeedDetail(feed, position, null);
    }

    @Override
    public void onAnswerImageClick(int position, ImageView imageView, FeedAnswer answer) {
        onAnswerItemClick(position, imageView, answer);
    }

    /**
     * Forwards a partial-change payload so only the affected part of the row is rebound.
     */
    @Override
    public void onNotifyPayload(int position, Object payload) {
        adapter.notifyItemChanged(position, payload);
    }

    /**
     * The result comes back under REQUEST_FEED_CREATE.
     */
    @Override
    public void onNewCreate() {
        Intent intent = new Intent(getActivity(), FeedAddUpdateActivity.class);
        intent.putExtra("key_profile", mActiveProfileId);
        intent.putExtra("key_group", mActiveGroupId);
        intent.putExtra("key_self", adapter.getSelfData());
        startActivityForResult(intent, REQUEST_FEED_CREATE);
    }

    @Override
    public void onFeedImageClick(int position, View view, ImageView imageView, Feed item) {
        // An image tap is replayed as a click on the passed row view, so that view's own click
        // handling runs.
        view.performClick();
    }

    /**
     * Following and unfollowing a question are sent as up- and down-votes with the row position,
     * so the later FeedVoteEvent can update that row.
     */
    @Override
    public void onFeedFollow(int position, View view, Feed item) {
        upVoteQuestion(position, item);
    }

    @Override
    public void onFeedUnFollow(int position, View view, Feed item) {
        downVoteQuestion(position, item);
    }

    @Override
    public void onFeedOptionsClick(int position, View view, Feed feed) {
        // Every option is offered for every feed; onOptionsClick acts only on delete and edit.
        final int[] feedOptionsToShow = FeedOptionsBottomSheet.OPTIONS_ALL;
        FeedOptionsBottomSheet.openSheet(getChildFragmentManager(), feedOptionsToShow, new FeedOptionsBottomSheet.FeedOptionsClickListener() {
            @Override
            public void onFeedOptionClick(int option) {
                onOptionsClick(option,feed,position);
            }
        });
    }

    /**
     * Tapping the no-internet layout retries exactly like a swipe refresh.
     */
    @OnClick(R.id.idNoInternetLayout)
    public void tryAgainForInternet() {
        onRefresh();
    }

    @Override
    public void onFeedReadLessClicked(int position, Feed item) {
        // Brings the row back into view after its text collapses.
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onAnswerUpVoteClick(int position, View view, FeedAnswer answer) {
        upVoteAnswer(answer, position);
    }

    @Override
    public void onAnswerDownvoteClick(int position, View view, FeedAnswer answer) {
        downVoteAnswer(answer, position);
    }

    @Override
    public void onAnswerOptionsClick(int position, View view, FeedAnswer answer) {
    }

    @Override
    public void onAnswerLoadRepliesClick(TextView textView, int position, FeedAnswer answer) {
    }

    /**
     * Needs the answer's parent feed. Passing true asks for a bookmark; the remove handler below
     * passes false.
     */
    @Override
    public void onAnswerBookmarkClick(int position, View view, FeedAnswer answer) {
        if(!isAdded()) return;
        Feed feed = adapter.findFeed(answer.getFeedId(), position);
        if(feed == null) return;
        FeedAnswerBookmarkService.startActionBookmark(getActivity(), mActiveProfileId
                , mActiveGroupId, feed, answer, position, FeedAnswerBookmarkService.EXTRA_SCREEN_LIST, true);
    }

    @Override
    public void onAnswerRemoveBookmarkClick(int position, View view, FeedAnswer answer) {
        if(!isAdded()) return;
        Feed feed = adapter.findFeed(answer.getFeedId(), position);
        if(feed == null) return;
        FeedAnswerBookmarkService.startActionBookmark(getActivity(), mActiveProfileId
                , mActiveGroupId, feed, answer, position, FeedAnswerBookmarkService.EXTRA_SCREEN_LIST, false);
    }



    @Override
    public void onAnswerReadLess(int position) {
        recyclerView.scrollToPosition(position);
    }



    /**
     * Opens detail with the feed, the shared profile and self data, whether the user follows it,
     * and its row position. onActivityResult later uses that position to update or remove the row.
     * Each shared element becomes a (view, transition name) pair for the scene transition. Without
     * shared elements, the activity starts with no transition options.
     */
    private void openFeedDetail(Feed feed, int position, @Nullable ArrayMap<String, View> sharedElements) {
        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
        intent.putExtra("item_feed", feed);
        intent.putExtra("feed_self", adapter.getSelfData());
        intent.putExtra("item_profiles", adapter.getProfiles());
        intent.putExtra("feed_self_upvotes"
                , adapter.getSelfFollows().containsKey(feed.getId()));
        intent.putExtra("key_profile", mActiveProfileId);
        intent.putExtra("key_group", mActiveGroupId);
        intent.putExtra("item_position_in_adapter", position);
        ActivityOptionsCompat options = null;
        if (sharedElements != null) {
            Pair[] pairs = new Pair[sharedElements.size()];
            int i = 0;
            for (Map.Entry<String, View> entry : sharedElements.entrySet()) {
                pairs[i] = new Pair<>(entry.getValue(), entry.getKey());
                i++;
            }
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs);

        }
        if (options != null)
            startActivityForResult(intent, REQUEST_FEED_DETAIL, options.toBundle());
        else startActivityForResult(intent, REQUEST_FEED_DETAIL);
    }

    /**
     * The current mode is sent as the screen id, so the resulting FeedVoteEvent is applied to this
     * list only if the list is still in the same mode.
     */
    private void upVoteQuestion(int position, Feed feed) {
        final int screenFrom = mode;
        FeedUpVoteService.startActionUpVote(getActivity(), mActiveProfileId, mActiveGroupId, feed,
                position, screenFrom, true);
    }




    /**
     * Same request as upVoteQuestion but with false, which unfollows.
     */
    private void downVoteQuestion(final int position, Feed feed) {
        int screenFrom = mode;
        FeedUpVoteService.startActionUpVote(getActivity(), mActiveProfileId, mActiveGroupId, feed,
                position, screenFrom, false);
    }


    /**
     * Lists of up to 60 rows animate to the top; longer ones jump there at once. Without an
     * adapter, the view was never set up. In that case the host, which must then be a
     * GroupChatActivityNew, is asked to restart, and a null activity is skipped.
     */
    public void moveToTop() {

        if (adapter != null) {
            if (adapter.getItemCount() <= 60) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        } else {
            if(getActivity() ==  null) return;
            ((GroupChatActivityNew) getActivity()).reStartActivity();
        }
    }

    /**
     * Only delete and edit are handled; other option ids do nothing.
     */
    private void onOptionsClick(int menuId, Feed feed, int position) {
        switch (menuId) {
            case FeedOptionsBottomSheet.OPTION_DELETE:
                deleteFeed(feed, position);
                break;
            case FeedOptionsBottomSheet.OPTION_EDIT:

                Intent intent = new Intent(getActivity(), FeedAddUpdateActivity.class);
                intent.putExtra("key_profile", mActiveProfileId);
                intent.putExtra("key_group", mActiveGroupId);
                intent.putExtra("key_self", adapter.getSelfData());
                // The author's profile is looked up in the adapter's profile map by the feed's
                // profile id.
                intent.putExtra("key_profile_parcel", adapter.getProfiles().get(feed.getProfileId()));
                intent.putExtra("item_feed", feed);
                intent.putExtra("key_is_in_edit_mode", true);
                // The position is sent so the REQUEST_FEED_EDIT result can replace this row in
                // place.
                intent.putExtra("item_position_in_adapter", position);

                startActivityForResult(intent, REQUEST_FEED_EDIT);
                break;
        }

    }

    /**
     * Follow results. A success always updates the adapter's follow map, and in the
     * followed-questions list it reloads the list to match the new follows. Row updates then apply
     * only to events sent from the current mode, and only if the row at the given position still
     * holds the same feed. Example: feed X at row 3 with 5 follows is followed; the count becomes
     * 6 and the row rebinds with payload 6. A failure rebinds the row with no payload.
     */
    public void onEventMainThread(FeedVoteEvent event) {
        if (!isAdded()) return;
        final int currentFrom = mode;

        if (event.isSuccess()) {
            adapter.updateSelfFollows(event.getFeed().getId(), event.isUpVoted());
            if (currentFrom == MODE_QUESTIONS_FOLLOWED) refreshData(true, true);
        }


        if (event.getScreenFrom() != currentFrom) return;
        int position = event.getPositionInList();
        if (event.isSuccess()) {
            adapter.updateSelfFollows(event.getFeed().getId(), event.isUpVoted());
            // EXTRA_POSITION_INVALID means the vote came without a row position, so only the
            // follow map changes.
            if (event.getPositionInList() == FeedUpVoteService.EXTRA_POSITION_INVALID) return;
            Object object = adapter.getItemAt(position);
            if (object instanceof Feed) {
                Feed changedFeed = (Feed) object;
                if (!changedFeed.getId().equals(event.getFeed().getId())) return;
                if (event.isUpVoted()) {
                    changedFeed.increaseFollows();
                } else changedFeed.decreaseFollows();
                adapter.notifyItemChanged(event.getPositionInList(), changedFeed.getFollows());
            }
        } else {
            if (event.getPositionInList() == FeedUpVoteService.EXTRA_POSITION_INVALID) return;
            Object object = adapter.getItemAt(position);
            if (object instanceof Feed) {
                Feed changedFeed = (Feed) object;
                if (!changedFeed.getId().equals(event.getFeed().getId())) return;
                adapter.notifyItemChanged(event.getPositionInList());
            }
        }
    }

    /**
     * Bookmark results for answer rows, handled the same way as votes. A success updates the
     * adapter's bookmark map and reloads the bookmarked-answers list. A row from the current mode
     * that still holds the same answer id is then rebound with the new bookmark flag as payload,
     * or with no payload on failure.
     */
    public void onEventMainThread(FeedBookmarkEvent event) {
        if (!isAdded()) return;
        final int currentFrom = mode;
        if (event.isSuccess()) {
            adapter.updateSelfBookmarks(event.getAnswer().getId(), event.isBookmarked());
            if (currentFrom == MODE_ANSWER_BOOKMARKED) refreshData(true, true);
        }

        if (event.getScreenFrom() != currentFrom) return;
        int position = event.getPositionInList();
        if (event.isSuccess()) {
            adapter.updateSelfBookmarks(event.getAnswer().getId(), event.isBookmarked());
            if (event.getPositionInList() == FeedAnswerBookmarkService.EXTRA_POSITION_INVALID) return;
            Object object = adapter.getItemAt(position);
            if (object instanceof FeedAnswer) {
                FeedAnswer changedFeed = (FeedAnswer) object;
                if (!changedFeed.getId().equals(event.getAnswer().getId())) return;

                adapter.notifyItemChanged(event.getPositionInList(), event.isBookmarked());
            }
        } else {
            if (event.getPositionInList() == FeedAnswerBookmarkService.EXTRA_POSITION_INVALID) return;
            Object object = adapter.getItemAt(position);
            if (object instanceof FeedAnswer) {
                FeedAnswer changedFeed = (FeedAnswer) object;
                if (!changedFeed.getId().equals(event.getAnswer().getId())) return;
                adapter.notifyItemChanged(event.getPositionInList());
            }
        }
    }


    /**
     * The offset for the next page is the number of Feed rows shown, so answer rows and the
     * create-post row do not shift it. Example: 20 feeds, 12 answer rows and the create row give
     * offset 20. The loader stays hidden for these appends.
     */
    private void loadMoreDataOnPagination() {
        calculateNumberOfFeeds().subscribe(new SingleObserver<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Long number) {
                CustomLog.getInstance().d(TAG, "onSuccess paging count: " + number);
                // Unboxes the Long count to an int for the request offset.
                int feedsCount = (int) (long) number;
                fetchDifferentFeeds(feedsCount, false, false);
            }

            @Override
            public void onError(Throwable e) {
                CustomLog.getInstance().d(TAG, "onError() called with: e = ["
                        + e.getLocalizedMessage() + "]");
                if (!isAdded()) return;
                Toast.makeText(getActivity(), R.string.failed_to_load_answers
                        , Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkForNoFeeds() {
        calculateNumberOfFeeds().subscribe(new SingleObserver<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Long number) {
                if (number == 0) {
                    onNoFeeds();
                }
            }

            @Override
            public void onError(Throwable e) {
                CustomLog.getInstance().d(TAG, "onError() called with: e = ["
                        + e.getLocalizedMessage() + "]");
            }
        });
    }

    /**
     * Counts the Feed rows in the adapter's list on computation threads and delivers the result on
     * the main thread. The list is iterated when subscribed, so each subscriber gets a fresh
     * count; an empty list gives 0.
     */
    private Single<Long> calculateNumberOfFeeds() {
        return Flowable.fromIterable(adapter.getList())
                .subscribeOn(Schedulers.computation())
                .parallel()
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        return o instanceof Feed;
                    }
                }).sequential().count()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows both the progress bar and the swipe indicator; hideLoader clears both.
     */
    private void showLoader() {
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
    }

    private void hideLoader() {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLinkClick(int position, String url) {
        CommonMethods.openWebPage(getActivity(), url);
    }

    @Override
    public void onRefresh() {
        // Hides every state layout and restores the recycler, which ServiceListener hides on
        // failure, before reloading from the start.
        hideEmptyState();
        recyclerView.setVisibility(View.VISIBLE);
        refreshData(true, true);
    }

    /**
     * No empty text, count text or tag list is provided here; each of these getters returns null.
     */
    @Nullable
    @Override
    public String getEmptyText() {
        return null;
    }

    @Nullable
    @Override
    public String getNumberCountText() {
        return null;
    }

    @Nullable
    @Override
    public List<Tag> getFeedTags() {
        return null;
    }

    /**
     * Shared failure handling for the list fetches; each fetch adds onSuccess and
     * onTokenRefreshed. As an inner class it can reach the fragment's views. Each failure callback
     * hides the loader and the list and shows a state layout, which onRefresh undoes.
     */
    public abstract class ServiceListener implements ServerCallListener {

        @Override
        public void onSpecialSuccess(String message) {

        }

        @Override
        public void onGenericFailure(GenericException e) {
            // Skips the view changes if the fragment is no longer attached.
            if (!isAdded()) return;
            CustomLog.getInstance().d(TAG, e.getLocalizedMessage());
            hideLoader();
            recyclerView.setVisibility(View.GONE);
            somethingWrong.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailedCustom(GeneralException e) {
            if (!isAdded()) return;
            CustomLog.getInstance().d(TAG, e.getLocalizedMessage());
            hideLoader();
            recyclerView.setVisibility(View.GONE);
            somethingWrong.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNoNetworkFound() {
            if (!isAdded()) return;
            hideLoader();
            recyclerView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyState() {
        noBookmarksFound.setVisibility(View.GONE);
        noAnswerPosted.setVisibility(View.GONE);
        noUnansweredQuestion.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        noFeedsLayout.setVisibility(View.GONE);
        somethingWrong.setVisibility(View.GONE);
        noQuestionFollowed.setVisibility(View.GONE);
    }

    /**
     * Deletes a question on the server while showing a progress dialog tied to the same Call. On
     * success, the feed row and its answer rows are removed starting at the given position.
     * Failures show the error dialog with a message. After a token refresh, the dialog is
     * dismissed and the whole method runs again, building a new request and new dialogs.
     */
    private void deleteFeed(Feed feed, int position) {
        if (!isAdded()) return;
        String requestType = getString(R.string.FEED_DELETE_QUESTION);
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        Call<ResponseBody> deleteFeed = Belravan.getFeedServer().deleteFeedQuestion(requestType, accessToken
                , mActiveProfileId, mActiveGroupId, feed.getId());
        MaterialDialog mDialog = Belravan.buildProgressDialogWithFinishActivity(getActivity(),
                getString(R.string.loading), getString(R.string.loading_delete_feed_question), deleteFeed);

        // Built up front with empty content; failure fills in the message before showing it.
        MaterialDialog errorDialog = Belravan.buildErrorDialog(getActivity(), "", null);
        mDialog.show();
        ServerInterface.doServerCall(getActivity(), deleteFeed, new ServerCallListener() {


            private void success(Response response) {
                if (!isAdded()) return;
                mDialog.dismiss();
                adapter.deleteElementWithAnswer(position);
            }

            private void failure(String errorMessage) {
                if (!isAdded()) return;
                mDialog.dismiss();
                errorDialog.setContent(errorMessage);
                errorDialog.show();
            }

            @Override
            public void onSuccess(Response response) {
                success(response);
            }

            @Override
            public void onTokenRefreshed() {
                if (!isAdded()) return;
                mDialog.dismiss();
                deleteFeed(feed, position);
            }

            // A special success only closes the dialog; the list is not changed.
            @Override
            public void onSpecialSuccess(String message) {
                mDialog.dismiss();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                failure(e.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                if (!isAdded()) return;
                failure(getString(R.string.generic_failed_message));
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded()) return;
                failure(getString(R.string.no_internet_found_longer));
            }
        });
    }


    /**
     * Loads the all-feed list at the given offset. With showLoader false, as in pagination, any
     * visible loader is hidden instead.
     */
    private void fetchFeeds(int paging, boolean showLoader, boolean clearData) {
        if (!isAdded()) return;
        if (!showLoader) hideLoader();
        else showLoader();
        String requestType = getString(R.string.FEED_FETCH);
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        fetchFeedsCall = Belravan.getFeedServer().fetchFeeds(requestType, accessToken
                , mActiveProfileId, mActiveGroupId, paging, DEFAULT_ITEM_PER_PAGE
                , Helper.getTimeZoneOffset(), Locale.getDefault().getLanguage());
        ServerInterface.doServerCall(getActivity(), fetchFeedsCall, new ServiceListener() {

            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) return;
                hideLoader();
                FeedBase base = (FeedBase) response.body();
                // Measured before the update. An empty adapter accepts even an empty response, so
                // the create-post row and the empty check still run.
                boolean isInitial = (adapter.getItemCount() == 0);
                // Rows are appended when the response has feeds or the adapter is empty. Otherwise
                // a full reload clears the list and shows the empty state, while an empty next
                // page is ignored. Example: paging at offset 40 with 41 rows shown returns no
                // feeds; isInitial and clearData are both false, so the list stays as it is.
                if (base != null && base.getData() != null && (
                        (base.getData().getFeeds() != null && base.getData().getFeeds().size() > 0)
                        || isInitial
                )) {

                    updateRecyclerView(base.getData(), clearData);
                    hideEmptyState();
                } else {
                    if (!clearData) return;
                    adapter.clear();
                    onNoFeeds();
                }
            }

            @Override
            public void onTokenRefreshed() {
                // Retries with the same arguments after the token refresh, which replaces
                // fetchFeedsCall.
                fetchFeeds(paging, showLoader, clearData);
            }
        });

    }

    /**
     * Loads the list for a notification. The request type is the read-specific resource string
     * followed by notificationRoute. The response is a raw body parsed here with Gson, using
     * ImprovedDateTypeAdapter for Date fields, and then handled like the other fetches.
     */
    private void fetchCustomFeeds(int paging, boolean showLoader, boolean clearData) {
        if (!isAdded()) return;
        if (!showLoader) hideLoader();
        else showLoader();
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_NOTIFICATION_READ_SPECIFIC) + notificationRoute;
        fetchCustomFeedsCall = Belravan.getServer().fetchSpecificNotification(requestType
                , accessToken, notificationId, notificationDataId, notificationType, mActiveProfileId);
        ServerInterface.doServerCall(getActivity(), fetchCustomFeedsCall, new ServiceListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) return;
                hideLoader();
                ResponseBody body = (ResponseBody) response.body();
                // A missing body leaves the list and the state layouts as they are, with only the
                // loader hidden.
                if (body == null) return;
                String resJson;
                try {
                    // The body can be read only once. An IOException here shows the error layout
                    // while the list stays visible.
                    resJson = body.string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new ImprovedDateTypeAdapter());
                    Gson gson = gsonBuilder.create();
                    FeedBase base = gson.fromJson(resJson, FeedBase.class);
                    boolean isInitial = (adapter.getItemCount() == 0);
                    if (base != null && base.getData() != null && (
                            (base.getData().getFeeds() != null && base.getData().getFeeds().size() > 0)
                                    || isInitial
                    )) {

                        updateRecyclerView(base.getData(), clearData);
                        hideEmptyState();
                    } else {
                        if (!clearData) return;
                        adapter.clear();
                        onNoFeeds();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    somethingWrong.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTokenRefreshed() {
                fetchCustomFeeds(paging, showLoader, clearData);
            }
        });
    }

    /**
     * Loads the user's bookmarked answers. The response may carry bookmarked answers per feed,
     * which updateRecyclerView places under each feed.
     */
    private void fetchAnswersBookmarks(int paging, boolean showLoader, boolean clearData) {
        if (!isAdded()) return;
        if (!showLoader) hideLoader();
        else showLoader();
        String requestType = getString(R.string.FEED_FETCH_ANSWER_BOOKMARK);
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        fetchAnswersBookmarksCall = Belravan.getFeedServer().fetchMyBookmarks(requestType, accessToken,
                mActiveProfileId, mActiveGroupId, paging, DEFAULT_ITEM_PER_PAGE, Helper.getTimeZoneOffset()
                , Locale.getDefault().getLanguage());
        ServerInterface.doServerCall(getActivity(), fetchAnswersBookmarksCall, new ServiceListener() {

            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) return;
                hideLoader();
                FeedBase base = (FeedBase) response.body();
                boolean isInitial = (adapter.getItemCount() == 0);
                if (base != null && base.getData() != null && (
                        (base.getData().getFeeds() != null && base.getData().getFeeds().size() > 0)
                                || isInitial
                )) {

                    updateRecyclerView(base.getData(), clearData);
                    hideEmptyState();
                } else {
                    if (!clearData) return;
                    adapter.clear();
                    onNoFeeds();
                }
            }

            @Override
            public void onTokenRefreshed() {
                fetchAnswersBookmarks(paging, showLoader, clearData);
            }

        });
    }

    /**
     * Uses the same request method as fetchAnswersBookmarks; it differs only in the request-type
     * string and the Call field it sets.
     */
    private void fetchQuestionsFollowed(int paging, boolean showLoader, boolean clearData) {
        if (!isAdded()) return;
        if (!showLoader) hideLoader();
        else showLoader();
        String requestType = getString(R.string.FEED_FETCH_FOLLOWED);
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        fetchFollowsCall = Belravan.getFeedServer().fetchMyBookmarks(requestType, accessToken,
                mActiveProfileId, mActiveGroupId, paging, DEFAULT_ITEM_PER_PAGE, Helper.getTimeZoneOffset()
                , Locale.getDefault().getLanguage());
        ServerInterface.doServerCall(getActivity(), fetchFollowsCall, new ServiceListener() {

            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) return;
                hideLoader();
                FeedBase base = (FeedBase) response.body();
                boolean isInitial = (adapter.getItemCount() == 0);
                if (base != null && base.getData() != null && (
                        (base.getData().getFeeds() != null && base.getData().getFeeds().size() > 0)
                                || isInitial
                )) {

                    updateRecyclerView(base.getData(), clearData);
                    hideEmptyState();
                } else {
                    if (!clearData) return;
                    adapter.clear();
                    onNoFeeds();
                }
            }

            @Override
            public void onTokenRefreshed() {
                fetchQuestionsFollowed(paging, showLoader, clearData);
            }

        });
    }

    /**
     * Same request method again, with the unanswered-questions request type.
     */
    private void fetchUnAnsweredQuestion(int paging, boolean showLoader, boolean clearData) {
        if (!isAdded()) return;
        if (!showLoader) hideLoader();
        else showLoader();
        String requestType = getString(R.string.FEED_FETCH_UNANSWERED);
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        fetchUnansweredQue = Belravan.getFeedServer().fetchMyBookmarks(requestType, accessToken,
                mActiveProfileId, mActiveGroupId, paging, DEFAULT_ITEM_PER_PAGE, Helper.getTimeZoneOffset()
                , Locale.getDefault().getLanguage());
        ServerInterface.doServerCall(getActivity(), fetchUnansweredQue, new ServiceListener() {

            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) return;
                hideLoader();
                FeedBase base = (FeedBase) response.body();
                boolean isInitial = (adapter.getItemCount() == 0);
                if (base != null && base.getData() != null && (
                        (base.getData().getFeeds() != null && base.getData().getFeeds().size() > 0)
                                || isInitial
                )) {

                    updateRecyclerView(base.getData(), clearData);
                    hideEmptyState();
                } else {
                    if (!clearData) return;
                    adapter.clear();
                    onNoFeeds();
                }
            }

            @Override
            public void onTokenRefreshed() {
                fetchUnAnsweredQuestion(paging, showLoader, clearData);
            }

        });
    }

    /**
     * Loads posts for `tag`, which must be non-null here. In a FeedTagDetailActivity host, it also
     * pushes the tag's follower count, follow state and post count to the toolbar. The count is
     * taken after appending, so it covers every page loaded so far, for example 40 after two full
     * pages of 20.
     */
    private void fetchTagPosts(int paging, boolean showLoader, boolean clearData) {
        if (!isAdded()) return;
        if (!showLoader) hideLoader();
        else showLoader();
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_FETCH_TAG);
        fetchTagsCall = Belravan.getFeedServer().fetchTagDetail(requestType, accessToken
                , mActiveProfileId, mActiveGroupId, tag.getId(), paging, DEFAULT_ITEM_PER_PAGE
                , Helper.getTimeZoneOffset(), Locale.getDefault().getLanguage());
        ServerInterface.doServerCall(getActivity(), fetchTagsCall, new ServiceListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded()) return;
                hideLoader();
                FeedBase base = (FeedBase) response.body();
                boolean isInitial = (adapter.getItemCount() == 0);
                if (base != null && base.getData() != null && (
                        (base.getData().getFeeds() != null && base.getData().getFeeds().size() > 0)
                                || isInitial
                )) {
                    updateRecyclerView(base.getData(), clearData);
                    hideEmptyState();
                    // The post count includes only the Feed rows, not the answer rows.
                    if(getActivity() instanceof FeedTagDetailActivity){
                        int followers = base.getData().getNoOfFollowers();
                        boolean isFollowing = base.getData().isFollowing();
                        int postCount = 0;
                        for (Object item : adapter.getList()) {
                            if (item instanceof Feed) postCount++;
                        }
                        ((FeedTagDetailActivity)getActivity())
                                .updateToolbar(followers,isFollowing,postCount);

                    }
                } else {
                    if (!clearData) return;
                    adapter.clear();
                    onNoFeeds();
                }
            }

            @Override
            public void onTokenRefreshed() {
                fetchTagPosts(paging, showLoader, clearData);
            }
        });
    }

    /**
     * Up-votes an answer. On success, the answer object's count goes up, the adapter records the
     * user's vote, and the row rebinds with the new count as payload. Any failure rebinds the row
     * without a payload. A token refresh reruns the whole request with the same answer and
     * position.
     */
    private synchronized void upVoteAnswer(final FeedAnswer feedAnswer, final int position) {
        if (!isAdded()) return;
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_UPVOTE_ANSWER);
        Call<ResponseBody> upVoteAns = Belravan.getFeedServer().upVoteFeedAnswer(requestType,
                accessToken, mActiveProfileId, mActiveGroupId, feedAnswer.getFeedId(), feedAnswer.getId());
        ServerInterface.doServerCall(getActivity(), upVoteAns, new ServerCallListener() {
            private void success(Response response) {
                if (!isAdded()) return;
                feedAnswer.increaseUpVotes();
                adapter.updateSelfAnswerUpVotes(feedAnswer.getId(), true);
                adapter.notifyItemChanged(position, feedAnswer.getUpVote());
            }

            private void failure() {
                if (!isAdded()) return;
                adapter.notifyItemChanged(position);
            }


            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onSuccess(Response response) {
                success(response);
            }

            @Override
            public void onTokenRefreshed() {
                upVoteAnswer(feedAnswer, position);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                failure();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                failure();
            }

            @Override
            public void onNoNetworkFound() {
                failure();
            }

        });
    }

    /**
     * Mirror of upVoteAnswer. Success lowers the answer's count and clears the adapter's vote
     * record for it.
     */
    private void downVoteAnswer(final FeedAnswer feedAnswer, final int position) {
        if (!isAdded()) return;
        String accessToken = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String requestType = getString(R.string.FEED_DOWNVOTE_ANSWER);
        Call<ResponseBody> downVoteAnswer = Belravan.getFeedServer().downVoteFeedAnswer(requestType,
                accessToken, mActiveProfileId, mActiveGroupId, feedAnswer.getFeedId(), feedAnswer.getId());
        ServerInterface.doServerCall(getActivity(), downVoteAnswer, new ServerCallListener() {
            private void success(Response response) {
                if (!isAdded()) return;
                feedAnswer.decreaseUpVotes();
                adapter.updateSelfAnswerUpVotes(feedAnswer.getId(), false);
                adapter.notifyItemChanged(position, feedAnswer.getUpVote());
            }

            private void failure() {
                if (!isAdded()) return;
                adapter.notifyItemChanged(position);
            }


            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onSuccess(Response response) {
                success(response);
            }

            @Override
            public void onTokenRefreshed() {
                downVoteAnswer(feedAnswer, position);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                failure();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                failure();
            }

            @Override
            public void onNoNetworkFound() {
                failure();
            }

        });
    }
}
