package com.belravan.unnayan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belravan.unnayan.R;

import icepick.Icepick;
import icepick.State;

import java.util.Locale;

/**
 * This View is used to select any number item out of it. The generated view
 * looks like below. It can be used to give options to the user for input in
 * numbers, e.g. +-------------------------------------+ |
 * 1 | 2 | 3 | 4 | ... | +-------------------------------------+ As shown in
 * the above image the user can select/see maximum 4 numbers; more numbers are
 * shown when app:showMoreNumbers is true (the default). All 4 items are
 * clickable, items can also be selected by {@link #selectItem(int)}, and extra
 * numbers are shown in an EditText before Honeycomb or a {@link NumberPicker}
 * on Honeycomb and above. Valid indexes for {@link #selectItem(int)} are 0..3;
 * if no item is selected the index is -1.
 */

public class NumberStripView extends LinearLayout {
    /**
     * Sentinel for "nothing selected"; init and restore rely on it, and getSelectedValue returns
     * null while it holds.
     */
    public static final int NO_ITEM_SELECTED = -1;
    private static final String TAG = NumberStripView.class.getCanonicalName();
    /**
     * The fixed size of four is the contract behind every 0..3 check in selectItem and init;
     * growing it needs those bounds changed too.
     */
    private TextView[] textViews = new TextView[4];
    private GradientDrawable[] backgroundsNormal = new GradientDrawable[4];
    private LayoutParams[] layoutParams = new LayoutParams[4];
    private OnClickListener[] clickListeners = new OnClickListener[4];
    /**
     * Holds theme resource ids, not drawables, so unselected items can be reset with
     * setBackgroundResource.
     */
    private final int rippleBgs[] = new int[4];
    @State
    int startNumber;
    @State
    int endNumber;
    @State
    int commonStartNumber;
    @State
    int selectedIndex;
    @State
    boolean showMoreNumbers;
    NumberPicker numberPicker;
    EditText editText;
    @ColorInt
    @State
    int color;
    @State
    float textSize;
    @State
    int padding;
    @State
    int margin;
    @State
    int viewWidth;
    @State
    int viewHeight;
    private OnValueSelectedListener listener;
    public interface OnValueSelectedListener{
        void onNumberStripValueChange(String newValue);
    }

    /**
     * This constructor runs init without attributes, so every value falls back to its default.
     */
    public NumberStripView(Context context) {
        super(context);
        init(null);
    }
    public NumberStripView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NumberStripView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumberStripView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }
    /**
     * init the View this will get all attributes if set in XML else assign some default value.
     * @param attrs
     *           AttributeSets pulled from View's XML.
     * */
    private void init(@Nullable AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NumberStripView, 0, 0);
        startNumber = a.getInt(R.styleable.NumberStripView_nsv_startNumber, 1);
        endNumber = a.getInt(R.styleable.NumberStripView_nsv_endNumber, 5);
        commonStartNumber = a.getInt(R.styleable.NumberStripView_nsv_commonStartNumber, 1);
        selectedIndex = a.getInt(R.styleable.NumberStripView_nsv_selectedIndex, NO_ITEM_SELECTED);
        showMoreNumbers = a.getBoolean(R.styleable.NumberStripView_nsv_showMoreNumbers, true);
        color = a.getColor(R.styleable.NumberStripView_nsv_selectionColor, ContextCompat.getColor(getContext(),R.color.colorPrimary));
        // The default 22sp is converted to pixels, matching the pixel value getDimension returns
        // for an XML value.
        textSize = a.getDimension(R.styleable.NumberStripView_nsv_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22f, getResources().getDisplayMetrics()));
        padding = a.getDimensionPixelSize(R.styleable.NumberStripView_nsv_itemPadding,8);
        margin = a.getDimensionPixelSize(R.styleable.NumberStripView_nsv_itemMargin,0);
        a.recycle();
        // Out-of-range XML values are normalised so selectItem and textViews lookups never index
        // past 3.
        if(selectedIndex < 0 || selectedIndex > 3){
            selectedIndex = NO_ITEM_SELECTED;
        }
        // Weight sum 5 covers four text items of weight 1 plus the picker or edit text of weight
        // 1.
        this.setWeightSum(5f);
        this.setGravity(Gravity.CENTER);
        for (int i = 0; i < rippleBgs.length; i++) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
            rippleBgs[i] = outValue.resourceId;
            backgroundsNormal[i] = getCircleShape(color);
        }
        // Text views must exist before addOtherNumbersView, whose listeners write into
        // textViews[0].
        this.addTextViews(attrs);
        this.addOtherNumbersView(attrs);
        // When showMoreNumbers is false the picker and edit text are null, so they are only synced
        // when present.
        if (selectedIndex != NO_ITEM_SELECTED) {
            selectItem(selectedIndex);
            if (numberPicker != null) {
                // Integer.valueOf fails if the label is not numeric; labels come from
                // commonStartNumber, so they always parse.
                numberPicker.setValue(Integer.valueOf(textViews[selectedIndex].getText().toString()));
            }else if (editText != null){
                editText.setText(textViews[selectedIndex].getText().toString());
            }
        }
    }
    /**
     * add TextViews in current Layout on the basis of commonStartNumber.
     * Note we are adding 4 views; the showMoreNumbers feature adds a further child, i.e {@link NumberPicker},
     * or in pre {@link Build.VERSION_CODES#HONEYCOMB} an {@link EditText}.
     * @param attrs
     *           AttributeSets pulled from View's XML.
     * */
    private void addTextViews(@Nullable AttributeSet attrs){
        // Labels are consecutive: with commonStartNumber 1 the items read 1, 2, 3, 4.
        int i = commonStartNumber;
        for (int j = 0 ; j < textViews.length; j++) {
            textViews[j] = new TextView(getContext(), attrs);
            textViews[j].setText(String.valueOf(i));
            textViews[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textViews[j].setClickable(true);
            textViews[j].setGravity(Gravity.CENTER);
            textViews[j].setPadding(padding, padding, padding, padding);
            // Captured copy because the anonymous listener needs a final index.
            final int finalJ = j;
            clickListeners[j] = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (numberPicker != null) {
                        // Syncing the picker first lets its value match the tapped label; setValue
                        // from code does not fire the change listener, so no loop back into
                        // selectItem.
                        numberPicker.setValue(Integer.valueOf(textViews[finalJ].getText().toString()));
                    }else if (editText != null){
                        editText.setText(textViews[finalJ].getText().toString());
                    }
                    selectItem(finalJ);
                }
            };

            // Fixed ids let the framework match child state on restore; two strips in one layout
            // would share the same ids.
            textViews[j].setId(486 + j);
            textViews[j].setOnClickListener(clickListeners[j]);
            textViews[j].setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGray));
            // Zero width with weight 1 gives each item an equal share of the weight sum.
            layoutParams[j] = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            layoutParams[j].gravity = Gravity.CENTER;
            layoutParams[j].setMargins(margin,margin,margin,margin);
            this.addView(textViews[j], layoutParams[j]);
            i++;
        }
    }
    /**
     * this adds a {@link NumberPicker} (an {@link EditText} before Honeycomb) if showMoreNumbers is set to true.
     * @param attrs
     *           AttributeSets pulled from View's XML.
     * */
    private void addOtherNumbersView(@Nullable AttributeSet attrs){
        if(!showMoreNumbers){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            numberPicker = new NumberPicker(getContext(), attrs);
            numberPicker.setMinValue(startNumber);
            numberPicker.setMaxValue(endNumber);
            numberPicker.setSelected(false);
            // Wrapping lets the wheel cycle from endNumber back to startNumber.
            numberPicker.setWrapSelectorWheel(true);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Any picked value replaces the first item's label and selects it, so item 0
                    // doubles as the "other number" slot.
                    textViews[0].setText(String.format(Locale.getDefault(), "%d",newVal));
                    selectItem(0);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f);
            this.addView(numberPicker, params);
        } else {
            editText = new EditText(getContext(), attrs);
            // Input is capped at one character, so only values 0..9 can be typed regardless of the
            // hinted range.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            editText.setHint(String.format(Locale.getDefault(), "%d-%d", startNumber, endNumber));
            editText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // An empty field after deletion also fails to parse and shows the error.
                        int textValue = Integer.parseInt(s.toString());
                        textViews[0].setText(String.valueOf(textValue));
                    }catch (Exception e){
                        editText.setError("Only Numbers allowed");
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {}
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f);
            this.addView(editText, params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        for (int i = 0; i < textViews.length; i++) {
            // Exits when init never ran and the views were not created.
            if(textViews[i] == null){
                return;
            }
            // The selected item keeps its filled shape; only the others get the ripple background.
            if (i == selectedIndex) {
                continue;
            }
            textViews[i].setBackgroundResource(rippleBgs[i]);
        }
        requestLayout();
    }
    /**
     * selectItem with passed index works on index <code> 0..3</code>; anything beyond this is ignored.
     * <p>It can be set in the view definition
     * <code>
     * <NumberStripView
     * *              ...
     * *             app:selectedIndex="2"
     * *             ...
     * *             />
     * </code>
     * </p> <p> or if it has to change manually set id of {@link NumberStripView} in view definition
     * <code>
     * <NumberStripView
     * *              ...
     * *              android:id="@+id/nsvDay"
     * *              ...
     * *             />
     * </code>
     * and in imperative <code>nsvDay.selectItem(2)</code> will select 3rd item.
     * </p>
     * @param index
     *           index of item between 0-3.
     *
     * */
    public void selectItem(int index) {
        // Out-of-range indexes, including NO_ITEM_SELECTED, are ignored without notifying the
        // listener.
        if (index < 0 || index > 3) {
            return;
        }
        // Resets the previous item's look before styling the new one; reselecting the same index
        // skips the reset.
        if (selectedIndex != NO_ITEM_SELECTED && selectedIndex != index) {
            textViews[selectedIndex].setBackgroundResource(rippleBgs[selectedIndex]);
            textViews[selectedIndex].setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGray));
        }
        setBg(textViews[index], backgroundsNormal[index]);
        textViews[index].setTextColor(Color.WHITE);
        selectedIndex = index;
        if(listener!=null){
            // The listener fires on every selection, including repeats and restoration.
            listener.onNumberStripValueChange(getSelectedValue());
        }
    }
    /**
     * Abstract setBackground to setBackgroundDrawable and vice versa.
     * @param view to set {@link Drawable} as its background.
     * @param bg {@link Drawable}
     * */
    private void setBg(View view,Drawable bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bg);
        } else {
            view.setBackgroundDrawable(bg);
        }
    }
    /**
     * get Selected value from TextView {@link NumberStripView#selectedIndex}
     *
     * @return {@link String} i.e text present in the selected TextView
     **/
    public String getSelectedValue(){
        // Returns null when selectedIndex is NO_ITEM_SELECTED.
        if (selectedIndex == NO_ITEM_SELECTED) {
            return null;
        }
        return textViews[selectedIndex].getText().toString();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        return Icepick.saveInstanceState(this, parcelable);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        int previousIndex = selectedIndex;
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        if (previousIndex != NO_ITEM_SELECTED && previousIndex != selectedIndex) {
            textViews[previousIndex].setBackgroundResource(rippleBgs[previousIndex]);
            textViews[previousIndex].setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGray));
        }
        // Re-applies the saved selection's styling; a saved -1 is ignored by selectItem's bound
        // check.
        selectItem(selectedIndex);
    }

    private GradientDrawable getCircleShape(@ColorInt  int color) {
        GradientDrawable shape = new GradientDrawable();
        // Eight radii are four corners times x and y; 5 px each gives slightly rounded corners.
        shape.setCornerRadii(new float[] { 5,5,5,5,5,5,5,5});
        shape.setColor(color);
        return shape;
    }

    public OnValueSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }
}
