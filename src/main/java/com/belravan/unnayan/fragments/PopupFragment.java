/*
 * Shows a popup card built from a PopUpResponse, with a title, HTML text, an optional image, and
 * close and don't-show-again buttons. newInstance copies the response and its title, text and
 * image link into the arguments. onCreate reads them into the state fields, and onViewCreated
 * fills the views and wires the touch handlers. Every close path goes through closeDialog, which
 * shrinks the card and close button, fades the backdrop, and reports the close to the listener set
 * with setListener once the card animation ends. Without a listener, closeDialog does nothing.
 */
package com.belravan.unnayan.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.PopUpResponse;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import icepick.State;

import java.lang.ref.WeakReference;

public class PopupFragment extends BaseFragment {

    @BindView(R.id.popup_title) TextView viewTitle;
    @BindView(R.id.popup_text) TextView viewText;
    /**
     * Kept through rotation by Icepick, and filled from the arguments in onCreate.
     */
    @State String mTitle,mText,mImageLink;
    @State PopUpResponse popUpResponse;
    @BindView(R.id.popup_image) ImageView viewImage;
    @BindView(R.id.popup_card) CardView viewCard;
    @BindView(R.id.button_popup_close) ImageButton viewCloseButton;
    @BindView(R.id.popup_layout) ConstraintLayout viewBase;
    @BindView(R.id.popup_dont_show_again) Button viewDontShowAgain;

    /**
     * Argument keys for the raw response and for the three values taken from its popup data.
     */
    private static final String ARG_POPUP = "popup_raw";
    private static final String ARG_TITLE = "pop_title";
    private static final String ARG_TEXT = "pop_text";
    private static final String ARG_LINK = "pop_img_link";

    /**
     * Receives the close and don't-show-again events; while it is null, the close button and
     * backdrop taps have no effect.
     */
    private OnPopUpCardListener listener;
    /**
     * Built again for each view in onViewCreated and fed every touch event on the card.
     */
    private GestureDetectorCompat mDetector;
    /**
     * Set by the first closeDialog call so that later taps during the exit animation start
     * nothing; reset whenever a new view is created.
     */
    private boolean mClosing;

    public PopupFragment() {

    }

    /**
     * popUpResponse and its popup data must not be null, since both are dereferenced here; the
     * title, text and image link may be null.
     */
    public static PopupFragment newInstance(PopUpResponse popUpResponse){
        PopupFragment fragment = new PopupFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_POPUP,popUpResponse);
        args.putString(ARG_TITLE,popUpResponse.getPopupData().getTitle());
        args.putString(ARG_TEXT,popUpResponse.getPopupData().getText());
        args.putString(ARG_LINK,popUpResponse.getPopupData().getImage());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the four fields keep whatever values they already hold.
        if (getArguments() != null) {
            popUpResponse = getArguments().getParcelable(ARG_POPUP);
            mTitle = getArguments().getString(ARG_TITLE);
            mText = getArguments().getString(ARG_TEXT);
            mImageLink = getArguments().getString(ARG_LINK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        // The fragment instance can outlive its view, so each new view starts in the open state.
        mClosing = false;
        setViewsData();

        // The close button and the backdrop both close the popup in the same way.
        viewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        viewBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // The detector's listener returns true from onDown, so the touch listener below returns
        // true for the down event. The card then keeps receiving the rest of the gesture, and its
        // own default touch handling is skipped.
        mDetector = new GestureDetectorCompat(getActivity(),new CustomGestureListener(viewCard));

        viewCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });

        // The listener hears the don't-show-again choice before the close animation starts, and
        // hears onPopupCloseClick again when that animation ends.
        viewDontShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onPopupDontShowAgainClick(popUpResponse);
                closeDialog();
            }
        });

    }

    /**
     * Runs at most once per view, and only when a listener is set and mClosing is false. The card
     * and close button scale to 0 over 500 ms, the backdrop fades from the translucent color to
     * transparent over 300 ms, and onPopupCloseClick fires when the card's animation set ends.
     */
    private void closeDialog(){
        if(listener!=null && !mClosing){
            mClosing = true;
            AnimatorSet set = startScaleAnimation(viewCard,0f,new FastOutSlowInInterpolator());
            startScaleAnimation(viewCloseButton,0f,new FastOutSlowInInterpolator());

            ColorDrawable[] color = {new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorTranslucent)), new ColorDrawable(Color.TRANSPARENT)};
            TransitionDrawable trans = new TransitionDrawable(color);
            // setBackground exists only from API 16 (Jelly Bean), so older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewBase.setBackground(trans);
            } else {
                viewBase.setBackgroundDrawable(trans);
            }
            trans.startTransition(300);
            // The listener is added after the set has started; the end callback still arrives
            // because the animation runs on later frames.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    listener.onPopupCloseClick(popUpResponse);
                }
            });
        }
    }

    /**
     * Scales both axes of the view to the given factor together over 500 ms with an overshoot, and
     * returns the running set so that callers can listen for its end.
     */
    private AnimatorSet startScaleAnimation(View view, float scale) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", scale);
        anim1.setDuration(500); anim1.setInterpolator(new OvershootInterpolator());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", scale);
        anim2.setDuration(500); anim2.setInterpolator(new OvershootInterpolator());
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(anim1, anim2);
        scaleDown.start();
        return scaleDown;
    }

    /**
     * Same as above, except that the Y animator uses the given interpolator while the X animator
     * keeps the overshoot one.
     */
    private AnimatorSet startScaleAnimation(View view, float scale,Interpolator interpolator) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", scale);
        anim1.setDuration(500); anim1.setInterpolator(new OvershootInterpolator());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", scale);
        anim2.setDuration(500); anim2.setInterpolator(interpolator);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2);
        set.start();
        return set;
    }

    /**
     * Fills only the views whose data is present; a missing image link hides the image view.
     */
    private void setViewsData() {
        if (mTitle != null) {
            viewTitle.setText(mTitle);
        }

        if (mText != null) {
            // Turning off auto-linking leaves only the links that come from the HTML, and the
            // LinkMovementMethod below makes those clickable.
            viewText.setAutoLinkMask(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A backslash before an apostrophe is dropped before parsing, so don\'t becomes
                // don't. The N check picks the fromHtml overload that takes flags, which is
                // available from API 24.
                viewText.setText(Html.fromHtml(mText.replace("\\'","'"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewText.setText(Html.fromHtml(mText.replace("\\'","'")));
            }
            viewText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // A null link and an empty link both hide the image, and GONE also frees its space in the
        // layout.
        if(mImageLink!=null&&!mImageLink.isEmpty()) {
            Picasso.with(getActivity())
                    .load(mImageLink)
                    .into(viewImage);
        }else {
            viewImage.setVisibility(View.GONE);
        }
    }

    public void setListener(OnPopUpCardListener listener) {
        this.listener = listener;
    }

    /**
     * Static and holding only a weak reference, so the listener does not keep the card view alive.
     */
    private static class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        WeakReference<CardView> cardViewWeakReference;

        public CustomGestureListener(CardView view) {
            cardViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "onSingleTapUp: ");
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * Returning true on the down event makes the detector report it as handled, so the rest of
         * the gesture keeps arriving.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * onPopupCloseClick fires after the exit animation ends, while onPopupDontShowAgainClick fires
     * at the tap, before that animation begins.
     */
    public interface OnPopUpCardListener {

        void onPopupCloseClick(PopUpResponse popUpResponse);

        void onPopupDontShowAgainClick(PopUpResponse popUpResponse);
    }
}
