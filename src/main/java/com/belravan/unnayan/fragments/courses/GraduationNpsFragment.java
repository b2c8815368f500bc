/*
 * Collects a course rating on a number strip, shows a face for the chosen band, and passes the
 * rating to the host activity when Next is pressed. onViewCreated binds the views, then
 * inflateViews sizes the face so it overlaps the card. It also prefills the strip from the status
 * held by GraduationActivity once the strip has been laid out. The prefill and each user change
 * both go through changeValue, which keeps the rating text, face and Next button in step.
 * Submission reads the rating back from that text and reaches the host only if it implements
 * GraduationInterface.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.GraduationActivity;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;
import com.belravan.unnayan.model.course.CourseGraduationStatus;
import com.belravan.unnayan.views.NumberStripHandleView;

import java.util.Locale;

public class GraduationNpsFragment extends BaseFragment implements NumberStripHandleView.OnValueChangeListener {

    /**
     * Puts the status in the argument bundle under KEY_STATUS; the framework keeps arguments
     * across fragment recreation.
     */
    public static GraduationNpsFragment newInstance(CourseGraduationStatus status) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STATUS, status);
        GraduationNpsFragment fragment = new GraduationNpsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach only when the host implements GraduationInterface; while it is null,
     * pressing Next does nothing.
     */
    private GraduationInterface listener;

    @BindView(R.id.text_graduation_nps_rated)
    TextView ratedTextView;

    @BindView(R.id.button_graduation_nps)
    Button mNextButton;

    @BindView(R.id.image_graduation_nps_face)
    ImageView faceImage;
    @BindView(R.id.nps_card_view)
    CardView mCardView;
    @BindView(R.id.textView14)
    TextView label;
    Typeface fontBold;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graduation_item_nps, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any bound field is touched, since the rest of the setup reads label,
        // mNextButton and the views used by inflateViews.
        ButterKnife.bind(this, view);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        label.setTypeface(fontBold);

        // Next stays disabled until changeValue sees a non-zero rating, so a rating must be chosen
        // or prefilled first.
        mNextButton.setEnabled(false);
        inflateViews();
    }

    @BindView(R.id.number_handler_nps_graduation)
    NumberStripHandleView numberStripHandleView;

    @BindView(R.id.graduation_nps_content_layout)
    LinearLayout contentLayout;

    public void inflateViews() {
        numberStripHandleView.setOnValueChangeListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int marginStart = getResources().getDimensionPixelSize(R.dimen.keyline_16x);
        int marginEnd = getResources().getDimensionPixelSize(R.dimen.keyline_24x);
        // Both margins are subtracted twice, once per side: on a 1080 px screen with margins of 32
        // and 48 px, width is 1080 - 160 = 920.
        int width = metrics.widthPixels - (marginStart + marginEnd) * 2;
        // The clamp below works in pixels and does not use this dp value. At density 2.625, 920 px
        // becomes 350.
        int widthInDp = (int) (width / metrics.density);

        int minSize = getResources().getDimensionPixelSize(R.dimen.nps_face_size);
        int maxSize = getResources().getDimensionPixelSize(R.dimen.nps_face_size_max);
        // Clamps width into the range minSize to maxSize; with width 920, minSize 200 and maxSize
        // 400, imageSize is 400.
        int imageSize = Math.min(maxSize, Math.max(minSize, width));

        // The face image overlaps the top edge of the card by half its size
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) faceImage.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        // A negative bottom margin of half the size, -200 for 400, pulls the following content up
        // under the face.
        params.bottomMargin = -imageSize / 2;
        faceImage.setLayoutParams(params);

        // Top padding equal to half the face keeps the card's text clear of the face's lower half;
        // the other paddings are kept.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), imageSize / 2,
                contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());

        // Throws ClassCastException if the host is not a GraduationActivity.
        setValueToNps(((GraduationActivity) getActivity()).getCourseGraduationStatus());

        final int inset = getResources().getDimensionPixelSize(R.dimen.keyline_4x);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            faceImage.setOutlineProvider(new ViewOutlineProvider() {
                @RequiresApi(21)
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval is inset on the left, right and bottom but not the top, and it
                    // shapes the shadow cast by the face's elevation.
                    outline.setOval(inset, 0, view.getWidth() - inset, view.getHeight() - inset);
                }
            });
        }

        // One above the card's elevation, so the face draws over the card it overlaps; ViewCompat
        // does nothing before API 21.
        ViewCompat.setElevation(faceImage, mCardView.getCardElevation() + 1);
    }

    public void setValueToNps(CourseGraduationStatus response) {
        try {
            // A null link in this chain or a non-numeric rating throws and is caught below,
            // leaving the strip unset and Next disabled.
            int rating = Integer.parseInt(response.getData().getDetails().getRtng());
            // Defers the prefill to the strip's first layout pass instead of applying it before
            // the view is measured.
            numberStripHandleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    numberStripHandleView.setSelectedValue(rating);
                    // Updates the text, face and Next button just as a user change would.
                    changeValue(rating);

                    // The listener removes itself so the prefill runs once; otherwise every later
                    // layout would reset the user's choice. removeOnGlobalLayoutListener exists
                    // from API 16, so older versions use the earlier name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        numberStripHandleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        numberStripHandleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated: " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof GraduationInterface) {
            listener = (GraduationInterface) context;
        }
    }

    @Override
    public void onValueChange(NumberStripHandleView view, int value) {
        changeValue(value);
    }

    private void changeValue(int value) {
        // The submitted rating is read back from this text, so its digits follow the default
        // locale.
        ratedTextView.setText(String.format(Locale.getDefault(), "%d", value), TextView.BufferType.NORMAL);

        // Bands: 0 to 6 shows the crying face, 7 and 8 the poker face, and 9 and up the happy
        // face. A negative value leaves the image unchanged; for example, 8 gives the poker face.
        if (value >= 0 && value < 7) {
            faceImage.setImageResource(R.drawable.ic_nps_crying);
        } else if (value >= 7 && value < 9) {
            faceImage.setImageResource(R.drawable.ic_nps_poker);
        } else if (value >= 9) {
            faceImage.setImageResource(R.drawable.ic_nps_happy);
        }
        // Next is enabled for every value except 0, so 0 cannot be submitted even though it shows
        // a face.
        if (value != 0) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
    }

    @OnClick(R.id.button_graduation_nps)
    void onFeedbackSubmitClick() {
        // Sends the displayed text, trimmed, rather than an int.
        String rating = ratedTextView.getText().toString().trim();

        if (listener != null) {
            listener.onRatingSubmitted(this, rating);
        }
    }

    private static final String KEY_STATUS = "key_status";
}
