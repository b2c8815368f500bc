/*
 * Base for feed row holders: it binds the common profile, text, image and options views, wires
 * their clicks, and lets subclasses decide what each click means through abstract hooks. The row,
 * image, options and text click handlers drop the event when the holder has no adapter position.
 * Rich text is parsed by htmlSpanner, whose anchor handler reports link, see-more and see-less
 * taps. That handler also sets isLinkClicked, so the text view's own click does not also open the
 * row.
 */
package com.belravan.unnayan.holders.feed;

import android.text.TextPaint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.utility.text.CustomLinkClickable;

import java.util.concurrent.atomic.AtomicBoolean;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public abstract class BaseFeedViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.imageView_profile)
    @Nullable
    public
    ImageView
            mProfileImageView;

    @BindView(R.id.feed_profile_name)
    @Nullable
    public
    TextView
            mName;

    @BindView(R.id.feed_datetime)
    @Nullable
    public
    TextView
            mDate;

    @BindView(R.id.comment_text)
    public
    TextView
            mFeedText;

    @BindView(R.id.feed_image)
    public
    ImageView
            mFeedImage;

    @BindView(R.id.imageButton_feed_options)
    @Nullable
    public
    ImageButton
            mButtonOptions;

    // Set when a link span consumed the tap, so the text view's own click is ignored once
    private AtomicBoolean isLinkClicked = new AtomicBoolean(false);

    /**
     * Styling is enabled and "a" tags are routed to customLinkClickable; both are set up in the
     * constructor.
     */
    public final HtmlSpanner htmlSpanner = new HtmlSpanner();

    /**
     * Receives the taps and paint requests for anchor spans. See-more and see-less arrive as their
     * own callbacks rather than as links.
     */
    private final CustomLinkClickable customLinkClickable = new CustomLinkClickable(new CustomLinkClickable.OnLinkClickListener() {
        @Override
        public void onLinkClick(String link) {
            if (checkInValidPosition()) return;
            openWebPage(getAdapterPosition(), link);
            isLinkClicked.set(true);
        }

        @Override
        public void onReadMoreClick() {
            // The tag string is sent as the payload, and the same strings select the marker
            // styling in updateLinkPaint.
            BaseFeedViewHolder.this.notifyAdapter(" (see more)");
            isLinkClicked.set(true);
        }

        @Override
        public void onReadLessClick() {
            // Read-less first lets the subclass react, then sends its payload the same way
            // read-more does.
            BaseFeedViewHolder.this.onReadLessClick();
            BaseFeedViewHolder.this.notifyAdapter(" (see less)");
            isLinkClicked.set(true);
        }

        @Override
        public void updateLinkPaint(TextPaint ds, String tag) {
            switch (tag) {
                case " (see more)":
                case " (see less)":
                    // See-more and see-less markers are drawn in the hint colour at half the text
                    // size, with no underline. With a 42px text size, for example, they draw at
                    // 21px.
                    ds.setColor(mFeedText.getCurrentHintTextColor());
                    ds.setUnderlineText(false);
                    ds.setFakeBoldText(false);
                    ds.setTextSize(mFeedText.getTextSize() / 2);
                    break;
                default:
                    // Every other tag is drawn as an ordinary underlined link in the view's
                    // default link colour.
                    ds.setColor(mFeedText.getLinkTextColors().getDefaultColor());
                    ds.setUnderlineText(true);
            }
        }
    });

    public BaseFeedViewHolder(View view) {
        super(view);
        // Binding must run before the listeners below, because mFeedImage and mFeedText are used
        // right away. Both are required views, so they are non-null here.
        ButterKnife.bind(this, view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInValidPosition()) return;
                onItemClick();
            }
        });

        mFeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInValidPosition()) return;
                onImageClick(mFeedImage);
            }
        });

        // The options button is optional in the layout, so its listener is attached only when the
        // button exists.
        if (mButtonOptions != null)
            mButtonOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkInValidPosition()) return;
                    onMoreOptionsClick(v);
                }
            });

        htmlSpanner.setAllowStyling(true);
        htmlSpanner.registerHandler("a", customLinkClickable);
        mFeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInValidPosition()) return;

                // A tap that a link span already handled leaves the flag set. The flag is reset
                // and the row click skipped, so one tap does not both open a link and open the
                // item.
                if (isLinkClicked.get()) {
                    isLinkClicked.set(false);
                    return;
                }
                // Any other tap on the text acts like a tap on the row and reaches onItemClick
                // through the item view's listener.
                view.performClick();
            }
        });
    }

    boolean checkInValidPosition() {
        // NO_POSITION (-1) is returned while the holder is not tied to an adapter item, for
        // example after its item was removed.
        return getAdapterPosition() == RecyclerView.NO_POSITION;
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mFeedText.getText() + "'";
    }

    /**
     * These are subclass hooks for the clicks wired above; openWebPage receives a position that
     * has already been checked against NO_POSITION.
     */
    public abstract void openWebPage(int position, String url);
    public abstract void onItemClick();
    public abstract void onImageClick(ImageView imageView);
    public abstract void onReadLessClick();
    public abstract void onMoreOptionsClick(View v);
    public abstract void notifyAdapter(@Nullable Object payload);
}
