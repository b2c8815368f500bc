/*
 * Renders one mixed feed list in a RecyclerView: questions (Feed), answers and replies
 * (FeedAnswer), and marker rows for a comment count, a topic strip, a create-question prompt, an
 * empty placeholder and anything unrecognized. getItemViewType classifies each row,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it.
 * Per-user state (self data, follows, answer upvotes, bookmarks, profiles, admin flag) is read
 * from the static FeedStore, not kept in fields here. appendData and insertData push rows and that
 * state into FeedStore before notifying, so later binds see both. The delete, move and update
 * methods edit the backing list first and then send the matching RecyclerView notification.
 */
package com.belravan.unnayan.adapter.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.holders.feed.AnswerViewHolder;
import com.belravan.unnayan.holders.feed.CreateViewHolder;
import com.belravan.unnayan.holders.feed.EmptyHolder;
import com.belravan.unnayan.holders.feed.FeedGenericViewHolder;
import com.belravan.unnayan.holders.feed.FeedTopicsHolder;
import com.belravan.unnayan.holders.feed.FutureHolder;
import com.belravan.unnayan.holders.feed.NumberCommentsHolder;
import com.belravan.unnayan.holders.feed.RepliesViewHolder;
import com.belravan.unnayan.interfaces.feed.AnswersListener;
import com.belravan.unnayan.interfaces.feed.CommentsListener;
import com.belravan.unnayan.interfaces.feed.FeedsGenericsListener;
import com.belravan.unnayan.interfaces.feed.FeedsListener;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.model.feed.FeedImageLink;
import com.belravan.unnayan.model.feed.FeedProfile;
import com.belravan.unnayan.model.feed.FeedType;
import com.belravan.unnayan.model.feed.SelfData;
import com.belravan.unnayan.model.feed.Tag;
import com.belravan.unnayan.store.FeedStore;
import com.belravan.unnayan.views.ProfileNameDrawable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeedGenericAdapter extends FeedBaseAdapter<Object> {

    private static final String TAG = FeedGenericAdapter.class.getCanonicalName();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * not matched there, including TYPE_FUTURE, falls through to the FutureHolder row.
     */
    private static final int TYPE_ANSWER = 0, TYPE_FEED = 1, TYPE_REPLY = 2, TYPE_NO_COUNT = 3, TYPE_TOPICS = 4, TYPE_CREATE = 5, TYPE_NO_CONTENT = -1, TYPE_FUTURE = -999;

    private Context mContext ;
    @Nullable private AnswersListener mAnswersListener;
    @Nullable private FeedsListener mFeedsListener;
    @Nullable private CommentsListener mCommentsListener;
    /**
     * Handed only to FeedTopicsHolder, which receives taps on the horizontal tag strip.
     */
    @Nullable private TagsAdapter.TagsClickListener tagsClickListener;
    @Nullable private FeedsGenericsListener mGenericListener;
    /**
     * Single backing list for every row. The same reference is passed into the answer, feed and
     * reply holders, so they read the rows currently in it.
     */
    @NonNull private final List<Object> list;
    /**
     * Resolved once in the constructor. White is the follow-button text colour when the user
     * follows the question; translucent grey is used otherwise.
     */
    private int whiteColor, greyColor ;
    /**
     * Caller-chosen layouts for question and answer rows, so views that a layout may omit are
     * null-checked when binding.
     */
    private @LayoutRes int feedLayoutId, answerLayoutId;

    /**
     * Every listener may be null; each use either checks for null or hands the listener on to a
     * holder. profileId and groupId go only to the base adapter.
     */
    public FeedGenericAdapter(Context context, String profileId, String groupId,
                              @Nullable FeedsGenericsListener genericsListener, @Nullable FeedsListener feedsListener
            , @Nullable AnswersListener answersListener, @Nullable CommentsListener commentsListener
            , @Nullable TagsAdapter.TagsClickListener clickListener
            , @LayoutRes int feedLayoutId, @LayoutRes int answerLayoutId) {
        super(context, profileId, groupId);
        this.mContext = context;
        this.mAnswersListener = answersListener;
        this.mFeedsListener = feedsListener;
        this.mCommentsListener = commentsListener;
        this.tagsClickListener = clickListener;
        this.mGenericListener = genericsListener;
        this.list = new ArrayList<>();
        // Colours are read from resources here, once, instead of on every bind.
        this.whiteColor = ContextCompat.getColor(context, R.color.colorWhite);
        this.greyColor = ContextCompat.getColor(context, R.color.dark_grey_24_translucent);
        this.feedLayoutId = feedLayoutId;
        this.answerLayoutId = answerLayoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders needing per-user state receive the FeedStore maps at creation: answers get the
        // upvote and bookmark maps, questions get the follow map.
        if (viewType == TYPE_ANSWER) {
            View view = LayoutInflater.from(mContext).inflate(answerLayoutId, parent, false);
            return new AnswerViewHolder(view, list, FeedStore.getSelfAnswerUpVotes(), FeedStore.getSelfBookmarks(), mAnswersListener, mGenericListener);
        } else if (viewType == TYPE_FEED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(feedLayoutId, parent, false);
            return new FeedGenericViewHolder(view, list, FeedStore.getSelfFollows(), mFeedsListener, mGenericListener);
        } else if (viewType == TYPE_REPLY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.comments_list_content, parent, false);
            return new RepliesViewHolder(view, list, mCommentsListener, mGenericListener);
        } else if (viewType == TYPE_TOPICS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_feed_tags, parent, false);
            // The topic strip scrolls horizontally, so it gets its own horizontal
            // LinearLayoutManager.
            LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            return new FeedTopicsHolder(view, llm, tagsClickListener);
        } else if (viewType == TYPE_NO_COUNT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_number_answers, parent, false);
            return new NumberCommentsHolder(view);
        } else if (viewType == TYPE_NO_CONTENT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.no_answer_posted, parent, false);
            return new EmptyHolder(view);
        } else if (viewType == TYPE_CREATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_add_new, parent, false);
            return new CreateViewHolder(view, mFeedsListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_future, parent, false);
            return new FutureHolder(view);
        }

    }

    /**
     * Partial rebind driven by the payload passed to notifyItemChanged. Only the first payload's
     * class is checked: an Integer refreshes an answer's upvote text or a question's follow
     * button, and a Boolean refreshes an answer's bookmark. With an empty payload list nothing is
     * done here beyond the call to super.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (!payloads.isEmpty()) {
            Object objectType = list.get(position);
            // Both the holder and the row are checked, so a row replaced by a different kind of
            // item since the holder was bound is left alone.
            if (holder instanceof AnswerViewHolder && objectType instanceof FeedAnswer) {
                AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
                FeedAnswer answer = (FeedAnswer) objectType;
                if (payloads.get(0) instanceof Integer) {
                    bindAnswerUpvote(viewHolder, answer);
                } else if (payloads.get(0) instanceof Boolean) {
                    bindAnswerBookmark(viewHolder, answer);
                }
            } else if (holder instanceof FeedGenericViewHolder && objectType instanceof Feed) {
                FeedGenericViewHolder viewHolder = (FeedGenericViewHolder) holder;
                Feed feed = (Feed) objectType;
                if (payloads.get(0) instanceof Integer) {
                    bindFeedFollowButton(viewHolder, feed);
                }
            }
        }
    }

    /**
     * Full bind. Only question, answer and reply rows go through the base adapter's bind, which
     * covers what all posts share. The marker rows are filled only by the helpers below.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, int position) {
        if (parentHolder instanceof FeedGenericViewHolder) {
            super.onBindViewHolder(parentHolder, position);
            FeedGenericViewHolder holder = (FeedGenericViewHolder) parentHolder;
            bindFeed(holder, position);
        } else if (parentHolder instanceof AnswerViewHolder) {
            super.onBindViewHolder(parentHolder, position);
            AnswerViewHolder holder = (AnswerViewHolder) parentHolder;
            bindAnswers(holder, position);
        } else if (parentHolder instanceof RepliesViewHolder) {
            super.onBindViewHolder(parentHolder, position);
            RepliesViewHolder holder = (RepliesViewHolder) parentHolder;
            bindComments(holder, position);
        } else if (parentHolder instanceof FeedTopicsHolder) {
            FeedTopicsHolder holder = (FeedTopicsHolder) parentHolder;
            bindFeedTopics(holder);
        } else if (parentHolder instanceof NumberCommentsHolder) {
            NumberCommentsHolder holder = (NumberCommentsHolder) parentHolder;
            bindNumberComments(holder);
        } else if (parentHolder instanceof CreateViewHolder) {
            CreateViewHolder holder = (CreateViewHolder) parentHolder;
            bindCreateQuestion(holder);
        } else if (parentHolder instanceof EmptyHolder) {
            // nothing to bind for the empty placeholder
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: a Feed is tested first, then the FeedAnswer answer and
        // reply checks, then the FeedType markers. The first match decides the type.
        Object type = list.get(position);
        if (type instanceof Feed) {
            return TYPE_FEED;
        } else if (FeedAnswer.isThisAnswer(type)) {
            return TYPE_ANSWER;
        } else if (FeedAnswer.isThisReply(type)) {
            return TYPE_REPLY;
        } else if (FeedType.isFeedTypeCount(type)){
            return TYPE_NO_COUNT;
        } else if (FeedType.isFeedTypeTopics(type)){
            return TYPE_TOPICS;
        } else if (FeedType.isFeedTypeCreate(type)){
            return TYPE_CREATE;
        } else if (FeedType.isFeedTypeEmpty(type)) {
            return TYPE_NO_CONTENT;
        } else {
            return TYPE_FUTURE;
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Shows the count text that the generic listener supplies. The row is hidden when there is no
     * listener or the text is null.
     */
    private void bindNumberComments(NumberCommentsHolder holder) {
        String numberCountText = mGenericListener != null ? mGenericListener.getNumberCountText() : null;
        if (numberCountText != null) {
            holder.textViewNoComments.setVisibility(View.VISIBLE);
            holder.textViewNoComments.setText(numberCountText);
        } else {
            holder.textViewNoComments.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the listener's tag list to the strip's own adapter. A null list, or no listener, hides
     * the strip instead of showing stale tags.
     */
    private void bindFeedTopics(FeedTopicsHolder holder) {
        List<Tag> tags = mGenericListener != null ? mGenericListener.getFeedTags() : null ;
        if (tags != null) {
            holder.recyclerViewTags.setVisibility(View.VISIBLE);
            holder.getTagsAdapter().setTags(tags);
        } else {
            holder.recyclerViewTags.setVisibility(View.GONE);
        }
    }

    /**
     * Rows at this position that are not a Feed leave the holder untouched.
     */
    private void bindFeed(FeedGenericViewHolder holder, int position) {
        Object objectType = list.get(position);
        if (objectType instanceof Feed) {
            Feed feed = (Feed) objectType;
            bindFeedFollowButton(holder, feed);
            if(holder.textViewAnswers != null) {
                holder.textViewAnswers.setVisibility(View.VISIBLE);
                // The answers label is filled with the question's comment count through the
                // button_answer format string.
                holder.textViewAnswers.setText(mContext.getString(R.string.button_answer, feed.getNoOfComments()));
            }
        }
    }

    /**
     * Whether the user follows a question is decided by the presence of its id as a key in
     * FeedStore's follow map, not by the Boolean stored under it. Selected state, text and colour
     * are set together so the button never shows a mixed state.
     */
    private void bindFeedFollowButton(FeedGenericViewHolder holder, Feed feed) {
        if (FeedStore.getSelfFollows().containsKey(feed.getId())) {
            holder.followFeed.setText(mContext.getString(R.string.button_upvoted, feed.getFollows()));
            holder.followFeed.setSelected(true) ;
            holder.followFeed.setTextColor(whiteColor);
        } else {
            holder.followFeed.setText(mContext.getString(R.string.button_upvote, feed.getFollows()));
            holder.followFeed.setTextColor(greyColor);
            holder.followFeed.setSelected(false) ;
        }
    }

    /**
     * Binds an answer row: read-comments link, upvote text, bookmark state, and the divider.
     */
    private void bindAnswers(AnswerViewHolder holder, int position) {
        Object objectType = list.get(position);
        if (FeedAnswer.isThisAnswer(objectType)) {
            FeedAnswer answer = (FeedAnswer) objectType;
            if (holder.mAnswerReadComments != null) {
                String countText = mContext.getString(R.string.comments_read_count);
                // MessageFormat fills the comments_read_count pattern with the answer's total
                // comment count.
                holder.mAnswerReadComments.setText(MessageFormat.format(countText, answer.getNoOfComments()));
                // The read-comments link shows only while no replies are loaded under the answer
                // (commentsLoaded 0 or less). Once replies are loaded it is hidden, because they
                // already appear below.
                if (answer.getCommentsLoaded() <= 0) {
                    holder.mAnswerReadComments.setVisibility(View.VISIBLE);
                    holder.mAnswerReadComments.setEnabled(true);
                } else {
                    holder.mAnswerReadComments.setVisibility(View.GONE);
                    holder.mAnswerReadComments.setEnabled(true);
                }
            }
            bindAnswerUpvote(holder, answer);
            bindAnswerBookmark(holder, answer);

            // The answer two rows after the first question hides its divider. For example, with
            // the first question at 0 the answer at 2 shows none. When there is no question,
            // getFirstFeedPosition gives -1 and the check targets position 1.
            if (position == getFirstFeedPosition() + 2) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the upvoted or not-upvoted pattern by whether the answer id is a key in FeedStore's
     * answer-upvote map, then fills it with the answer's upvote count.
     */
    private void bindAnswerUpvote(AnswerViewHolder holder, FeedAnswer answer) {
        String text ;
        FeedStore.getSelfAnswerUpVotes();
        if(FeedStore.getSelfAnswerUpVotes().containsKey(answer.getId())) {
            text = mContext.getString(R.string.feed_answer_upVoted);
        } else {
            text = mContext.getString(R.string.feed_answer_upVotes);
        }
        holder.buttonUpvote.setText(MessageFormat.format(text, answer.getUpVote()));
        // The text length can change with the count, so the button is asked to measure itself
        // again.
        holder.buttonUpvote.requestLayout();
    }

    /**
     * Bookmark state is only the button's selected flag, set from whether the answer id is a key
     * in FeedStore's bookmark map.
     */
    private void bindAnswerBookmark(AnswerViewHolder holder, FeedAnswer answer) {
        if (FeedStore.getSelfBookmarks().containsKey(answer.getId())) {
            holder.buttonBookmark.setSelected(true) ;
        } else {
            holder.buttonBookmark.setSelected(false) ;
        }
    }

    /**
     * Reply rows carry their own display flags: hide-replies, load-more and add-reply each map
     * straight to a view's visibility.
     */
    private void bindComments(RepliesViewHolder holder, int position) {
        Object objectType = list.get(position);

        if (FeedAnswer.isThisReply(objectType)) {
            FeedAnswer answer = (FeedAnswer) objectType;

            if (answer.isShowHideReplies())
                holder.textViewHideReplies.setVisibility(View.VISIBLE);
            else
                holder.textViewHideReplies.setVisibility(View.GONE);

            if (answer.isShowMoreReplies())
                holder.textViewLoadMoreReplies.setVisibility(View.VISIBLE);
            else
                holder.textViewLoadMoreReplies.setVisibility(View.GONE);

            // The add-reply box shows the current user's picture. With an image URL, Glide loads
            // it circle-cropped, showing a ProfileNameDrawable built from the name while it loads.
            // With only a name, that drawable is used directly. With neither, the avatarDrawable
            // fallback is used.
            if (answer.isShowAddReply()) {
                holder.addReplyContainer.setVisibility(View.VISIBLE);
                SelfData self = FeedStore.getSelfData();
                String imageUrl = self != null ? self.getProfileImage() : null;
                String name = self != null ? self.getName() : null;

                if (imageUrl != null) {
                    ProfileNameDrawable nameDrawable = new ProfileNameDrawable(mContext, name, false);
                    GlideApp.with(mContext)
                            .load(imageUrl)
                            .placeholder(nameDrawable)
                            .circleCrop()
                            .thumbnail(0.5f)
                            .into(holder.mProfileImageView);

                } else if (name != null) {
                    ProfileNameDrawable nameDrawable = new ProfileNameDrawable(mContext, name, false);
                    holder.mProfileImageView.setImageDrawable(nameDrawable);
                } else {
                    holder.mProfileImageView.setImageDrawable(avatarDrawable);
                }
            } else {
                holder.addReplyContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the create-question prompt with the first word of the user's name, split on single
     * spaces, so a name "A B" yields "A". With no name, or an empty one, the prompt uses the
     * string that takes no name.
     */
    private void bindCreateQuestion(CreateViewHolder holder) {
        SelfData self = FeedStore.getSelfData();
        String name = self != null ? self.getName() : null;
        if (name != null && !name.isEmpty()) {
            holder.mNewText.setText(String.format(mContext.getString(R.string.post_your_question), name.split(" ")[0]));
        } else {
            holder.mNewText.setText(mContext.getString(R.string.post_your_question_no_name));
        }

        // Glide is used only for a non-empty image URL. Any other SelfData gets the
        // ProfileNameDrawable, and a missing SelfData gets avatarDrawable.
        if (self != null && self.getProfileImage() != null && !self.getProfileImage().isEmpty()) {
            ProfileNameDrawable nameDrawable = new ProfileNameDrawable(mContext, self.getName(), false);
            GlideApp.with(mContext)
                    .load(self.getProfileImage())
                    .placeholder(nameDrawable)
                    .circleCrop()
                    .thumbnail(0.5f)
                    .into(holder.mProfileImageView);

        } else if (self != null) {
            ProfileNameDrawable nameDrawable = new ProfileNameDrawable(mContext, self.getName(), false);
            holder.mProfileImageView.setImageDrawable(nameDrawable);
        } else {
            holder.mProfileImageView.setImageDrawable(avatarDrawable);
        }
    }

    /**
     * Positions are never shifted here (see getManipulatedPosition), so both position arguments
     * refer to the same row.
     */
    @Override
    protected Object getItem(int position, int manipulatedPosition) {
        return list.get(manipulatedPosition);
    }

    /**
     * Editing or deleting is allowed for the admin or for the author of a question or answer,
     * matched by profile id against the current user's id. With no current user, or for any other
     * row type, the answer is false.
     */
    @Override
    protected boolean isAllowedToManipulatePost(int position, int manipulatedPosition, Object object) {
        SelfData selfData = FeedStore.getSelfData();

        if (selfData == null)
            return false;

        if (object instanceof Feed) {
            return isAdmin() || ((Feed) object).getProfileId().equals(selfData.getId());

        } else if (object instanceof FeedAnswer) {
            return isAdmin() || ((FeedAnswer) object).getProfileId().equals(selfData.getId());
        }

        return false;
    }

    /**
     * Looks up the author in FeedStore's profile map by the item's profile id. It returns null for
     * other row types, for a missing id, or for an unknown profile.
     */
    @Nullable
    @Override
    protected String getProfileName(int position, int manipulatedPosition, Object object) {
        String profileId = null;
        if (object instanceof Feed) {
            profileId = ((Feed) object).getProfileId();
        } else if (object instanceof FeedAnswer) {
            profileId = ((FeedAnswer) object).getProfileId();
        }
        if (profileId == null)
            return null;
        FeedProfile profile = getProfiles().get(profileId);
        if (profile != null)
            return profile.getName();
        else
            return null;
    }

    /**
     * Same lookup as getProfileName, returning the profile's picture link instead of the name.
     */
    @Nullable
    @Override
    protected String getProfilePic(int position, int manipulatedPosition, Object object) {
        String profileId = null;
        if (object instanceof Feed) {
            profileId = ((Feed) object).getProfileId();
        } else if (object instanceof FeedAnswer) {
            profileId = ((FeedAnswer) object).getProfileId();
        }
        if (profileId == null)
            return null;
        FeedProfile profile = getProfiles().get(profileId);
        if (profile != null)
            return profile.getProfilePic();
        else
            return null;
    }

    @Nullable
    @Override
    protected String getTime(int position, int manipulatedPosition, Object object) {
        if (object instanceof Feed) {
            return ((Feed) object).getTimeString();
        } else if (object instanceof FeedAnswer) {
            return ((FeedAnswer) object).getTimeString();
        }
        return null;
    }

    /**
     * Questions and answers expose their timestamps through differently named getters; both are
     * mapped here to one accessor.
     */
    @Nullable
    @Override
    protected Date getCreationTime(int position, int manipulatedPosition, Object object) {
        if (object instanceof Feed) {
            return ((Feed) object).getCreationTime();
        } else if (object instanceof FeedAnswer) {
            return ((FeedAnswer) object).getTime();
        }
        return null;
    }

    @Nullable
    @Override
    protected String getFullText(int position, int manipulatedPosition, Object object) {
        if (object instanceof Feed) {
            return ((Feed) object).getText();
        } else if (object instanceof FeedAnswer) {
            return ((FeedAnswer) object).getText();
        }
        return null;
    }

    /**
     * Only the first attached image is used. A null or empty image list gives null.
     */
    @Nullable
    @Override
    protected String getImageLink(int position, int manipulatedPosition, Object object) {
        List<FeedImageLink> imageLinks = null;
        if (object instanceof Feed) {
            imageLinks = ((Feed) object).getImage();
        } else if (object instanceof FeedAnswer) {
            imageLinks = ((FeedAnswer) object).getImage();
        }

        if (imageLinks != null && imageLinks.size() > 0)
            return imageLinks.get(0).getLink();

        return null;
    }

    /**
     * The token Glide model is stored on the item itself, so it stays with the row and is read
     * back through this getter.
     */
    @Nullable
    @Override
    protected FeedTokenGlideModel getTokenGlideModel(int position, int manipulatedPosition, Object object) {
        if (object instanceof Feed) {
            return ((Feed) object).getTokenGlideModel();
        } else if (object instanceof FeedAnswer) {
            return ((FeedAnswer) object).getTokenGlideModel();
        }
        return null;
    }

    @Override
    protected void setTokenGlideModel(int position, int manipulatedPosition, Object object, FeedTokenGlideModel tokenGlideModel) {
        if (object instanceof Feed) {
             ((Feed) object).setTokenGlideModel(tokenGlideModel);
        } else if (object instanceof FeedAnswer) {
            ((FeedAnswer) object).setTokenGlideModel(tokenGlideModel);
        }
    }


    /**
     * Adds a page of rows together with the per-user maps that describe them. A null list returns
     * before anything changes. Self data and the admin flag overwrite FeedStore only when
     * non-null, and the maps are merged into FeedStore before the rows are added, so binds
     * triggered by the notification see them.
     */
    public void appendData(List<Object> list, @Nullable HashMap<String, FeedProfile> profileHashMap
            , HashMap<String, Boolean> answerUpVotes, @Nullable HashMap<String, Boolean> follows
            , @Nullable HashMap<String, Boolean> bookmarks, SelfData currUserData, boolean isClean, Boolean isAdmin) {
        if (list == null)
            return;
        if (currUserData != null)
            FeedStore.setSelfData(currUserData);
        if (isAdmin != null)
            FeedStore.setAdmin(isAdmin);
        // The old size is taken before appending and is where the new rows begin. For example, 10
        // rows plus 5 appended are announced as 5 insertions starting at 10.
        int positionStart = this.list.size();
        addProfiles(profileHashMap);
        addUpVotes(answerUpVotes);
        addFollows(follows);
        addBookmarks(bookmarks);
        appendList(list, isClean);
        // A clean append replaced every row, so a range insert would not describe the change and a
        // full refresh is sent instead.
        if (isClean) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(positionStart, list.size());
        }
    }

    /**
     * The new rows go directly after startIndex. For example, startIndex 3 puts the first new row
     * at 4.
     */
    public void insertData(List<Object> list, @Nullable HashMap<String, FeedProfile> profileHashMap, HashMap<String, Boolean> answerUpVotes, int startIndex) {
        addProfiles(profileHashMap);
        addUpVotes(answerUpVotes);
        insertList(list, startIndex + 1 );
        notifyItemRangeInserted(startIndex + 1, list.size());
        notifyDataSetChanged();
    }

    /**
     * With isClean the old rows are dropped first, so the list holds only the new page.
     */
    private void appendList(List<Object> list, boolean isClean) {
        if (isClean) {
            this.list.clear();
        }
        this.list.addAll(list);
    }

    private void insertList(List<Object> list, int insertPosition) {
        if (list == null)
            return ;
        this.list.addAll(insertPosition, list);
    }

    /**
     * Removes one row by index and announces it. The caller must pass a valid index.
     */
    public void deleteElement(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes a reply and updates its parent answer. The parent is found by scanning backwards
     * from the removed position for a FeedAnswer whose id equals the reply's answer id. Its
     * comment and loaded-reply counts each drop by one.
     */
    public void deleteReplyElement(int position) {
        String answerId = ((FeedAnswer) list.get(position)).getAnswerId();
        list.remove(position);
        notifyItemRemoved(position);
        // When the removed reply was the last row, the old index is now past the end, so the scan
        // starts one row earlier. If the list became empty, it starts at -1 and the loop does not
        // run.
        if (position == list.size()) {
            position -= 1;
        }
        for (int index = position; index >= 0; index--) {
            if (list.get(index) instanceof FeedAnswer) {
                FeedAnswer answer = (FeedAnswer) list.get(index);
                if (answer.getId().equals(answerId)) {
                    answer.setNoOfComments(answer.getNoOfComments() - 1);
                    answer.setCommentsLoaded(answer.getCommentsLoaded() - 1);
                    list.set(index, answer);
                    // When loaded replies remain, the row at the answer's index plus its loaded
                    // reply count is treated as that answer's last reply, and only that row shows
                    // the add-reply box. For example, an answer at 4 with 2 loaded replies marks
                    // row 6.
                    if (answer.getCommentsLoaded() > 0) {
                        int replyIndex = index + answer.getCommentsLoaded();
                        FeedAnswer reply = (FeedAnswer) list.get(replyIndex);
                        reply.setShowAddReply(true);
                        list.set(replyIndex, reply);
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Removes a row and, if the row now at that index has a string form containing "FeedAnswer",
     * removes that row as well.
     */
    public void deleteElementWithAnswer(int position) {

        list.remove(position);
        notifyItemRemoved(position);

        if (position <= list.size() - 1) {
            if (list.get(position).toString().contains("FeedAnswer")) {
                list.remove(position);
                notifyItemRemoved(position);
            }
        }
        // Reports an empty feed once at most one row is left, for example only the create-question
        // prompt.
        if ((list.size() - 1 <= 0) && mFeedsListener != null) {
            mFeedsListener.onNoFeeds();
        }
    }

    /**
     * Returns the first row of exactly the same class whose id matches, or -1. Rows of other
     * classes, including subclasses, are skipped. A null object throws NullPointerException from
     * getClass.
     */
    public int findObjectLinear(Object object) {
        int size = list.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            Object elem = list.get(i);
            if (object.getClass() != elem.getClass()) {
                continue;
            }
            if (elem instanceof Feed && object instanceof Feed) {
                if (((Feed) elem).getId().equals(((Feed) object).getId())) {
                    index = i;
                    break;
                }
            } else if (elem instanceof FeedAnswer && object instanceof FeedAnswer) {
                if (((FeedAnswer) elem).getId().equals(((FeedAnswer) object).getId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public int deleteObject(Object object) {
        int index = findObjectLinear(object);
        if (index == -1)
            return -1;
        deleteElement(index);
        return index;
    }

    /**
     * Deletes a question and the rows that follow it, up to the next question. For example, in [Q,
     * count, A, A, Q2] deleting Q removes rows 0 to 3. If no later question exists and answers
     * follow, removal runs to the end of the list. If neither exists, only the question row goes.
     */
    public void deleteQuestionWithAnswers(Object object) {
        int index = findObjectLinear(object);
        if (index == -1)
            return ;

        boolean hasAnswers = false;
        int nextIndex = -1;
        for (int i = index + 1; i < list.size(); i++) {
            if(list.get(i) instanceof Feed) {
                // The next question's index is the exclusive end of the range handed to
                // removeElements.
                nextIndex = i;
                break;
            } else if(list.get(i) instanceof FeedAnswer && !hasAnswers) {
                hasAnswers = true;
            }
        }
        // answers run to the end of the list: remove everything up to the end
        if(hasAnswers && nextIndex == -1) {
            nextIndex = list.size();
        }
        if(nextIndex == -1) {
            deleteElement(index);
        } else {
            removeElements(index, nextIndex);
        }
    }

    /**
     * Removes rows from startIndex up to, but not including, endIndex, and announces them as one
     * range. Reversed or out-of-range bounds change nothing, and equal bounds remove nothing.
     */
    public void removeElements(int startIndex, int endIndex) {
        if(startIndex > endIndex) {
            return;
        }
        if ((0 <= startIndex && startIndex <= list.size())
                && (0 <= endIndex && endIndex <= list.size())) {
            list.removeAll(list.subList(startIndex, endIndex));
            notifyItemRangeRemoved(startIndex, endIndex - startIndex);
        }
    }

    /**
     * Clearing leaves one create-question row, so the prompt is still shown when there are no
     * posts.
     */
    public void clear() {
        list.clear();
        list.add(FeedType.createTypeCreate());
        notifyDataSetChanged();
    }

    /**
     * These helpers only forward to FeedStore, so state added here is shared through that store
     * rather than held by this adapter.
     */
    private void addProfiles(HashMap<String, FeedProfile> profileHashMap) {
        FeedStore.addProfiles(profileHashMap);
    }

    private void addUpVotes(HashMap<String, Boolean> map) {
        FeedStore.addUpVotes(map);
    }

    private void addFollows(HashMap<String, Boolean> map) {
        FeedStore.addFollows(map);
    }

    private void addBookmarks(HashMap<String, Boolean> map) {
        FeedStore.addBookmarks(map);
    }

    public boolean isAdmin() {
        return FeedStore.isAdmin();
    }

    /**
     * Profiles live in FeedStore, so every caller of this adapter sees the same map.
     */
    @NonNull
    public HashMap<String, FeedProfile> getProfiles() {
        return FeedStore.getProfiles();
    }

    public SelfData getSelfData() {
        return FeedStore.getSelfData();
    }

    public HashMap<String, Boolean> getSelfFollows() {
        return FeedStore.getSelfFollows();
    }

    @NonNull
    public HashMap<String, Boolean> getSelfBookmarks() {
        return FeedStore.getSelfBookmarks();
    }

    public void updateSelfFollows(String key, boolean value) {
        FeedStore.updateSelfFollows(key, value);
    }

    public void updateSelfAnswerUpVotes(String key,boolean value) {
        FeedStore.updateSelfAnswerUpVotes(key, value);
    }

    public void updateSelfBookmarks(String key, boolean value) {
        FeedStore.updateSelfBookmarks(key, value);
    }

    /**
     * Replaces a row and rebinds it with no payload, so the full bind runs.
     */
    public void updateItemAt(int itemToReplaceAt, Object item) {
        list.set(itemToReplaceAt, item);
        notifyItemChanged(itemToReplaceAt);
    }

    /**
     * Besides replacing the row, records the follow state in FeedStore under key.
     */
    public void updateItemAt(int itemToReplaceAt, Object item, String key, boolean value) {
        list.set(itemToReplaceAt, item);
        notifyItemChanged(itemToReplaceAt);
        updateSelfFollows(key, value);
    }

    /**
     * Besides replacing the row, records the bookmark state in FeedStore under key.
     */
    public void updateBookmarkItemAt(int itemToReplaceAt, Object item, String key, boolean value) {
        list.set(itemToReplaceAt, item);
        notifyItemChanged(itemToReplaceAt);
        updateSelfBookmarks(key, value);
    }

    /**
     * The row is removed first, so moveTo counts positions in the list without it, as
     * notifyItemMoved expects.
     */
    public void moveItem(int fromPosition, int moveTo) {
        final Object objectToMove = list.get(fromPosition);
        list.remove(fromPosition);
        list.add(moveTo, objectToMove);
        notifyItemMoved(fromPosition, moveTo);
    }

    /**
     * No offset is applied: adapter positions and list indices are the same.
     */
    @Override
    protected int getManipulatedPosition(int position) {
        return position;
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it are not announced to the
     * RecyclerView.
     */
    @NonNull
    public List<Object> getList() {
        return list;
    }

    @Nullable
    public Feed getFirstFeed() {
        for (Object obj : list) {
            if (obj instanceof Feed) {
                return (Feed) obj;
            }
        }
        return null;
    }

    /**
     * Index of the first question row, or -1 when the list holds none.
     */
    public int getFirstFeedPosition() {
        for (int pos = 0; pos < list.size(); pos++) {
            if (list.get(pos) instanceof Feed) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Scans backwards from the row before startPosition, over at most ten rows and never past
     * index 0. For example, startPosition 3 checks rows 2, 1 and 0. Returns null if no question
     * with that id is found there.
     */
    @Nullable
    public Feed findFeed(String feedId, int startPosition) {

        int index = startPosition - 1;
        for (int i = 0; index >= 0 && i < 10; i++, index--) {
            Object object = list.get(index);
            if (object instanceof Feed) {
                Feed feed = (Feed) object;
                if (feed.getId().equals(feedId)) {
                    return feed;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an out-of-range position instead of throwing; valid positions go through
     * the same position mapping used for binding.
     */
    public Object getItemAt(int position) {
        if (position >= 0 && position < list.size()) {
            int manipulatedPosition = getManipulatedPosition(position);
            return getItem(position, manipulatedPosition);
        }
        return null;
    }


}
