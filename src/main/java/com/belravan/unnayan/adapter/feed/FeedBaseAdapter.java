/*
 * Base RecyclerView adapter for feed posts. A full bind fills a BaseFeedViewHolder's name, date,
 * avatar, text, post image and options button from abstract per-item hooks that subclasses
 * implement. A partial bind with a string payload redraws only the text. Each bind first maps the
 * adapter position through getManipulatedPosition and fetches the item with getItem, then passes
 * the position, the mapped position and the item to every hook. Long text is cut short and given a
 * toggle link that the holder's HTML parser renders. Post images load through Glide using a
 * token-carrying model that subclasses cache per item.
 */
package com.belravan.unnayan.adapter.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.holders.feed.BaseFeedViewHolder;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.text.BetterLinkMovementMethod;
import com.belravan.unnayan.views.ProfileNameDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class FeedBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Texts of this length or longer start collapsed; the collapsed form keeps MAX_LENGTH_OF_TEXT
     * - EXPAND_TEXT.length() + 1 = 350 - 11 + 1 = 340 characters.
     */
    public static final int MAX_LENGTH_OF_TEXT = 350;
    /**
     * Serves both as the link label on collapsed text and as the payload value that makes the
     * partial bind show the full text.
     */
    public static final String EXPAND_TEXT = " (see more)";
    /**
     * Serves both as the link label on expanded text and as the payload value that makes the
     * partial bind collapse the text again.
     */
    public static final String SHRINK_TEXT = " (see less)";
    /**
     * Shared by all instances; it formats creation times on a 12-hour clock with an AM/PM marker
     * in the default locale, and is used only when no ready-made time string is given.
     */
    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd, hh:mm a",
            Locale.getDefault());
    /**
     * These are static, so every adapter construction overwrites the pixel sizes for all adapters
     * and subclasses that read them.
     */
    protected static int twoDps, fourDps, eightDps;
    protected final Context mContext;
    protected final String profileId;
    protected final String groupId;
    /**
     * Loaded once per adapter and set on every profile view whose item has neither a picture URL
     * nor a name.
     */
    protected final Drawable avatarDrawable;

    public FeedBaseAdapter(Context context, String profileId, String groupId) {
        mContext = context;
        this.profileId = profileId;
        this.groupId = groupId;

        avatarDrawable = ContextCompat.getDrawable(context, R.drawable.ic_avatar_vector);
        twoDps = context.getResources().getDimensionPixelSize(R.dimen.keyline_2x);
        fourDps = context.getResources().getDimensionPixelSize(R.dimen.keyline_4x);
        eightDps = context.getResources().getDimensionPixelSize(R.dimen.keyline_8x);

    }

    /**
     * An empty payload list falls back to the full bind through the superclass. Otherwise only the
     * first payload is examined and only the post text is redrawn; holders of other types and
     * non-string payloads are left untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof BaseFeedViewHolder) {
            int manPosition = getManipulatedPosition(position);
            T item = getItem(position, manPosition);
            BaseFeedViewHolder feedViewHolder = (BaseFeedViewHolder) holder;
            String fullText = getFullText(position, manPosition, item);

            // SHRINK_TEXT redraws the collapsed text with a see-more link, EXPAND_TEXT shows the
            // whole text with a see-less link, and any other string shows the full text with links
            // only.
            if (payloads.get(0) instanceof String) {
                if (payloads.get(0).equals(SHRINK_TEXT)) {
                    setLongText(feedViewHolder, fullText, false, position);
                } else if (payloads.get(0).equals(EXPAND_TEXT)) {
                    setLongText(feedViewHolder, fullText, true, position);
                } else {
                    setTextWithLinks(feedViewHolder, position, fullText);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is mapped once and reused, so the item and every hook see the same index.
        int manPosition = getManipulatedPosition(position);
        T item = getItem(position, manPosition);

        if (holder instanceof BaseFeedViewHolder) {
            bindCommonViews((BaseFeedViewHolder) holder, position, manPosition, item);
        }
    }

    /**
     * Fills the shared parts of a feed row in a fixed order: name, date, avatar, text, post image,
     * options button. The name is read first because the avatar placeholder is built from it.
     */
    private void bindCommonViews(final BaseFeedViewHolder holder, int position, int manPosition, T
            item) {
        String profileName = getProfileName(position, manPosition, item);
        // The name, date, avatar and options views are optional in a layout and are skipped when
        // absent.
        if (holder.mName != null) {
            if (profileName != null) {
                holder.mName.setVisibility(View.VISIBLE);
                holder.mName.setText(profileName);
            } else {
                holder.mName.setVisibility(View.GONE);
            }

        }

        if (holder.mDate != null) {
            String time = getTime(position, manPosition, item);
            Date creationTime = getCreationTime(position, manPosition, item);
            // A preformatted time from the subclass takes priority over the creation Date. With
            // neither, the date view turns INVISIBLE, which keeps its space, rather than GONE.
            if (time != null) {
                holder.mDate.setText(time);
                holder.mDate.setVisibility(View.VISIBLE);
            } else if (creationTime != null) {
                String formattedDate = mSimpleDateFormat.format(creationTime);
                holder.mDate.setText(formattedDate);
                holder.mDate.setVisibility(View.VISIBLE);
            } else {
                holder.mDate.setVisibility(View.INVISIBLE);
            }

        }

        if (holder.mProfileImageView != null) {
            String profilePic = getProfilePic(position, manPosition, item);
            if (profilePic != null) {
                // The name drawable shows while the picture loads, and the 0.5 thumbnail request
                // loads a half-size version first.
                ProfileNameDrawable drawable = new ProfileNameDrawable(mContext, profileName,
                        false);
                GlideApp.with(mContext)
                        .load(profilePic)
                        .placeholder(drawable)
                        .circleCrop()
                        .thumbnail(0.5f)
                        .into(holder.mProfileImageView);
            } else {
                // Without a picture URL, a name drawable is preferred and the shared default
                // avatar is the last resort.
                if (profileName != null) {
                    ProfileNameDrawable drawable = new ProfileNameDrawable(mContext, profileName, false);
                    holder.mProfileImageView.setImageDrawable(drawable);
                } else {
                    holder.mProfileImageView.setImageDrawable(avatarDrawable);
                }
            }
        }

        // mFeedText and mFeedImage are used without a null check, so every holder bound here needs
        // both views.
        String fullText = getFullText(position, manPosition, item);
        if (fullText == null) {
            holder.mFeedText.setVisibility(View.GONE);
        } else {
            holder.mFeedText.setVisibility(View.VISIBLE);
            // Example: a 349-character text is shown whole, while a 350-character one is cut to
            // its first 340 characters plus the see-more link.
            if (fullText.length() >= MAX_LENGTH_OF_TEXT) {
                setLongText(holder, fullText, false, position);
            } else {
                setTextWithLinks(holder, position, fullText);
            }
        }


        String imageLink = getImageLink(position, manPosition, item);
        if (imageLink != null) {
            holder.mFeedImage.setVisibility(View.VISIBLE);
            FeedTokenGlideModel glideModel = getTokenGlideModel(position, manPosition, item);
            // The model is built only on an item's first bind, from the feed media token resource,
            // the stored access token, this adapter's profile and group ids and the image link. It
            // is then handed to setTokenGlideModel so later binds reuse it.
            if (glideModel == null) {
                String mediaToken = mContext.getString(R.string.FEED_MEDIA_TOKEN);
                String accessToken = TokenSecurityUtility.getAccessToken(mContext
                        .getApplicationContext());
                glideModel = new FeedTokenGlideModel(
                        mediaToken, accessToken, profileId, groupId, imageLink);
                setTokenGlideModel(position, manPosition, item, glideModel);
            }

            GlideApp.with(mContext)
                    .load(glideModel)
                    .centerCrop()
                    .placeholder(R.drawable.bg_cream_round)
                    .into(holder.mFeedImage);
        } else {
            holder.mFeedImage.setVisibility(View.GONE);
        }

        // The options button is shown only when isAllowedToManipulatePost returns true for this
        // item.
        if (holder.mButtonOptions != null) {

            if (isAllowedToManipulatePost(position, manPosition, item)) {
                holder.mButtonOptions.setVisibility(View.VISIBLE);
            } else {
                holder.mButtonOptions.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    protected abstract String getProfileName(int position, int manPosition, T item);

    @Nullable
    protected abstract String getTime(int position, int manPosition, T item);

    @Nullable
    protected abstract Date getCreationTime(int position, int manPosition, T item);

    @Nullable
    protected abstract String getFullText(int position, int manPosition, T item);

    @Nullable
    protected abstract String getProfilePic(int position, int manPosition, T item);

    @Nullable
    protected abstract String getImageLink(int position, int manPosition, T item);

    protected abstract boolean isAllowedToManipulatePost(int position, int manPosition, T item);

    /**
     * Returning null means no model is cached yet, which makes bindCommonViews build one and pass
     * it to setTokenGlideModel.
     */
    @Nullable
    protected abstract FeedTokenGlideModel getTokenGlideModel(int position, int manPosition, T
            item);

    protected abstract void setTokenGlideModel(int position, int manPosition, T item, FeedTokenGlideModel
            model);

    /**
     * Receives both the raw adapter position and its mapped value from getManipulatedPosition.
     */
    protected abstract T getItem(int position, int manPosition);

    /**
     * Maps the RecyclerView position to the value passed as manPosition to every other hook; it is
     * computed once per bind.
     */
    protected abstract int getManipulatedPosition(int position);

    // Collapsed text is cut short to make room for the toggle link, which is appended as an anchor
    private void setLongText(BaseFeedViewHolder holder, String text, boolean expand, int position) {
        // When collapsing, the link offers to expand, and when expanding, it offers to collapse.
        // Collapsing needs at least 340 characters, which the 350-character threshold in
        // bindCommonViews guarantees. The collapsed output is the first 340 characters, a space,
        // then an anchor whose href and label are both EXPAND_TEXT. Line breaks in the whole
        // string then become <br /> so they survive HTML parsing.
        String expanded = !expand ? EXPAND_TEXT : SHRINK_TEXT;
        String expandText = String.format("%s <a href=\"%s\">%s</a>",
                !expand ? text.subSequence(0, MAX_LENGTH_OF_TEXT - EXPAND_TEXT.length() + 1): text, expanded, expanded)
                .replaceAll("(\r\n|\n)", "<br />");

        setTextWithLinks(holder, position, expandText);
    }

    /**
     * The text is parsed as HTML by the holder's spanner, so anchors from setLongText become
     * spans. Web URLs are linkified only when the view reports its links as not clickable.
     */
    private void setTextWithLinks(BaseFeedViewHolder holder, int position, String text) {
        Spanned span = holder.htmlSpanner.fromHtml(text);
        holder.mFeedText.setText(span, TextView.BufferType.SPANNABLE);

        if (!holder.mFeedText.getLinksClickable()) {
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.mFeedText);
        }
    }

}
