/*
 * Builds a horizontal row of checkable options, each a CheckedTextView with a state-dependent
 * picture above its label, and keeps at most one of them checked. addOption creates the option
 * view and wires its click handler; a click or a call to setCurrentSelectedView unchecks the
 * previous option, checks the new one, stores it in the shared currentSelectedView field and
 * notifies the optional listener. getCurrentSelectedView reads the stored option's label, so it
 * needs a selection first.
 */
package com.belravan.unnayan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;

/**
 * Layout containing options to choose.
 */
public class MultiImageSelectorLayout extends LinearLayout {

    /**
     * The only checked option. It stays null until the first click or setCurrentSelectedView call.
     */
    private CheckedTextView currentSelectedView = null;

    /**
     * Optional receiver of selection changes. It may be null, and both selection paths check it
     * before calling.
     */
    private OnMultiImageSelectListener selectListener;
    public MultiImageSelectorLayout(Context context) {
        super(context);
        initLayout();
    }

    public MultiImageSelectorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MultiImageSelectorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds one option: it gets a 16x keyline margin on the left and 24x on the right, fills the
     * row's height, and uses its label as its tag. The picture shows the background resource when
     * not selected, and the icon with a tick overlay when checked, selected or focused. The view
     * is added to this layout and also returned, so the caller can pass it to
     * setCurrentSelectedView later.
     */
    public CheckedTextView addOption(@DrawableRes int background, @DrawableRes int icon, @NonNull String optionText) {
        final CheckedTextView textView = new CheckedTextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.keyline_16x);

        layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.keyline_24x);
        textView.setLayoutParams(layoutParams);
        textView.setTag(optionText);

        Drawable unselectedDrawableWithBackground;
        Drawable drawableUnselected = ContextCompat.getDrawable(getContext(), background);
        LayerDrawable layerDrawableUnselected = new LayerDrawable(new Drawable[]{drawableUnselected});
        int backgroundPadding = Belravan.dpToPx( 4);
        // Shrinks the unselected background by 4 dp on every side inside its layer.
        layerDrawableUnselected.setLayerInset(0, backgroundPadding, backgroundPadding, backgroundPadding, backgroundPadding);
        unselectedDrawableWithBackground = layerDrawableUnselected;

        Drawable selectedDrawableWithBackground;
        Drawable drawableSelected = ContextCompat.getDrawable(getContext(), icon);
        // Sets the icon's bounds to the avatar dimension so the tick position below can be
        // computed from a known rectangle.
        drawableSelected.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.onboarding_role_avatar_size), getResources().getDimensionPixelSize(R.dimen.onboarding_role_avatar_size));
        Drawable drawableTickOverlay = ContextCompat.getDrawable(getContext(), R.drawable.ic_tick_blue_filled);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawableSelected, drawableTickOverlay});
        Rect rect = drawableSelected.getBounds();
        // point on the icon's edge at 45 degrees, where the tick overlay is placed
        double centerX = rect.centerX() + Math.cos(Math.PI / 4) * (rect.width() / 2);
        // Example: with an avatar size of 100 px the rect is 0..100, so centerX = 50 + 0.707 × 50
        // ≈ 85.4 and centerY = 100 − 35.4 ≈ 64.6. The halving is integer division on the width and
        // height.
        double centerY = rect.bottom - Math.sin(Math.PI / 4) * (rect.height() / 2);
        int overlayRadius = Belravan.dpToPx( 20);
        drawableTickOverlay.setBounds(0, 0, overlayRadius, overlayRadius);
        int insetX = overlayRadius / 8;
        int insetY = overlayRadius / 4;
        // Insets the tick layer so that its left edge sits near centerX and its bottom is lifted
        // above centerY. Example: if dpToPx(20) gives 40 px, insetX is 5 and insetY is 10. With
        // the numbers above the insets become left 80, top 10, right 5 and bottom 84.
        layerDrawable.setLayerInset(1, (int) (centerX - insetX), insetY, insetX, (int) (centerY + overlayRadius / 2));
        selectedDrawableWithBackground = layerDrawable;

        StateListDrawable stateListDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateListDrawable = new AnimatedStateListDrawable();
        } else {
            stateListDrawable = new StateListDrawable();
        }
        // A state list uses the first entry that matches, so the wildcard entry goes last as the
        // fallback. Checked, selected and focused all show the tick picture.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawableWithBackground);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawableWithBackground);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawableWithBackground);
        stateListDrawable.addState(StateSet.WILD_CARD, unselectedDrawableWithBackground);

        // An empty state array matches any state, so a label is dark only when checked and cool
        // grey otherwise. Unlike the picture, the label colour does not follow the selected or
        // focused states.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[0] // unchecked
        };

        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.dark),
                ContextCompat.getColor(getContext(), R.color.cool_grey)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);


        // Places the state list above the text as its top compound drawable, using its intrinsic
        // size.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable, null, null);

        textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.keyline_16x));
        textView.setText(optionText);
        textView.setTextColor(colorStateList);
        // The dimension is already in pixels, so the unit is given as PX to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.subheading_text_size));
        textView.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // A click always checks this option, even if it is already checked, and the listener fires
        // each time.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelectedView != null) {
                    currentSelectedView.setChecked(false);
                }
                textView.setChecked(true);
                currentSelectedView = textView;
                if (selectListener != null) {
                    selectListener.onMultiImageSelectionChange(currentSelectedView);
                }
            }
        });
        addView(textView);
        return textView;
    }


    /**
     * Returns the checked option's label, not the view itself. It needs a prior selection, because
     * currentSelectedView starts as null.
     */
    public String getCurrentSelectedView() {
        return currentSelectedView.getText().toString();
    }

    /**
     * Uses the same uncheck-then-check sequence as a click, so the listener fires here too. The
     * argument must not be null.
     */
    public void setCurrentSelectedView(CheckedTextView currentSelectedView) {
        if (this.currentSelectedView != null) {
            this.currentSelectedView.setChecked(false);
        }
        currentSelectedView.setChecked(true);

        this.currentSelectedView = currentSelectedView;

        if (selectListener != null) {
            selectListener.onMultiImageSelectionChange(this.currentSelectedView);
        }
    }

    public OnMultiImageSelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(OnMultiImageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Called after the checked option changes, with the newly checked view.
     */
    public interface OnMultiImageSelectListener {
        public void onMultiImageSelectionChange(CheckedTextView view);
    }
}
