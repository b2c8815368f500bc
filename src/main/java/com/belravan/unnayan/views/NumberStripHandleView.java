/*
 * Draws a rounded strip with the numbers 0 to 10 and a triangular handle beneath it. The handle is
 * moved by dragging, by tapping (which animates it), or by setSelectedValue. onMeasure stores
 * viewWidth and viewHeight, and onDraw, onTouchEvent and setSelectedValue all derive the same
 * column layout from them. onDraw turns the handle's position into a column index, enlarges that
 * number, and reports it to the listener when it changes. The @State fields are persisted by the
 * companion Icepick class.
 */
package com.belravan.unnayan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.belravan.unnayan.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import icepick.State;

import java.util.ArrayList;
import java.util.List;

public class NumberStripHandleView extends View {
    /**
     * Reused for the background rectangle on each draw, so no RectF is allocated per frame.
     */
    private final RectF rectLeftArc = new RectF();
    @State
    int startNumber;
    @State
    int endNumber;
    @State
    float textSize;
    @State
    float shadowRadius;
    @State
    float bigTextSize;
    @State
    int padding;
    @State
    int viewWidth;
    @State
    int viewHeight;
    @State
    int bgRadius;
    private TextPaint textPaint = new TextPaint();
    private Paint backgroundPaint = new Paint();
    private Paint handlePaint = new Paint();
    private List<StaticLayout> staticLayouts = new ArrayList<>();
    private Path handlePath = new Path();
    /**
     * Horizontal shift of the handle from its left rest position, in pixels. It is set by
     * dragging, by the tap animation and by setSelectedValue.
     */
    private float handleOffset = 0;
    private int handleRadius;
    private RectF handleBoundsRect = new RectF();
    /**
     * One colour per number, indexed by the column 0..10. It needs at least endNumber −
     * startNumber + 1 entries.
     */
    private int[] colors = new int[11];
    private float startX;
    private boolean isMoveStarted = false;
    private OnValueChangeListener onValueChangeListener;
    private int selectedValue;
    private ValueAnimator animator;
    /**
     * Set when setSelectedValue runs before the view has been measured, so that onMeasure can
     * apply the value.
     */
    private boolean hasPendingSelection = false;

    public NumberStripHandleView(Context context) {
        super(context);
        init();
    }

    public NumberStripHandleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberStripHandleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Software rendering is used so that the paint shadow layer is drawn on the rounded
        // background as well as on text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        this.startNumber = 0;
        this.endNumber = 10;
        // The range is fixed at 0..10 here, so there are 11 columns and the default selection is
        // 0.
        this.selectedValue = startNumber;
        initPaintCommons(this.backgroundPaint);
        initPaintCommons(this.textPaint);
        initPaintCommons(this.handlePaint);
        this.shadowRadius = getContext().getResources().getDimensionPixelSize(R.dimen.keyline_4x);

        this.backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.pale_grey));
        // The shadow is offset 2 px downward, with a blur equal to the 4x keyline.
        this.backgroundPaint.setShadowLayer(this.shadowRadius, 0, 2, ContextCompat.getColor(getContext(), R.color.shadow_color));

        // Rounds the corners of the triangular handle path.
        this.handlePaint.setPathEffect(new CornerPathEffect(getContext().getResources().getDimensionPixelSize(R.dimen.keyline_8x)));
        this.handlePaint.setColor(ContextCompat.getColor(getContext(), R.color.feedBlue));
        initColors();
        this.textPaint.setColor(ContextCompat.getColor(getContext(), R.color.feedBlue));
        this.textSize = getContext().getResources().getDimensionPixelSize(R.dimen.subheading_text_size);
        this.bigTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.heading_text_size);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setFakeBoldText(true);

        this.bgRadius = getContext().getResources().getDimensionPixelSize(R.dimen.keyline_32x);
        this.handleRadius = getContext().getResources().getDimensionPixelSize(R.dimen.handle_number_strip_view);

        // Builds one layout per number, each wrapped exactly to its measured width. All of them
        // share textPaint, which is why onDraw sets the size and colour again before drawing each
        // one.
        for (int i = 0; i <= (endNumber - startNumber); i++) {
            String text = String.valueOf(startNumber + i);
            float textWidth = this.textPaint.measureText(text);
            StaticLayout staticLayout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), this.textPaint, (int) Math.ceil(textWidth)).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.0f, 1.0f).setIncludePad(true).build();
            } else {
                staticLayout = new StaticLayout(text, this.textPaint, (int) Math.ceil(textWidth), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            }
            this.staticLayouts.add(staticLayout);
        }
    }

    private void initColors() {
        this.colors[0] = Color.parseColor("#f5881f");
        this.colors[1] = Color.parseColor("#f5881f");
        this.colors[2] = Color.parseColor("#f5881f");
        this.colors[3] = Color.parseColor("#f5881f");
        this.colors[4] = Color.parseColor("#f5881f");
        this.colors[5] = Color.parseColor("#f5881f");
        this.colors[6] = Color.parseColor("#f5881f");
        this.colors[7] = Color.parseColor("#c3d253");
        this.colors[8] = Color.parseColor("#c3d253");
        this.colors[9] = Color.parseColor("#038f46");
        this.colors[10] = Color.parseColor("#038f46");
    }

    private void initPaintCommons(Paint paint) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else {
            for (StaticLayout layout : staticLayouts)
                desiredWidth += layout.getWidth() + this.getPaddingLeft() + this.getPaddingRight();

            if (mode == MeasureSpec.AT_MOST) {
                desiredWidth = Math.min(desiredWidth, widthSize);
            }
        }
        int desiredHeight = 0;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (modeHeight == MeasureSpec.EXACTLY) {
            //Must be this size
            desiredHeight = heightSize;
        } else {
            int textHeight = (int) (0 + (-this.textPaint.ascent() + this.textPaint.descent()));
            desiredHeight = (int) (textHeight + (this.staticLayouts.get(0).getHeight()) + this.getPaddingTop() + this.getPaddingBottom() + handleRadius * 1.3f);
            if (modeHeight == MeasureSpec.AT_MOST) {
                //Can't be bigger than...
                desiredHeight = Math.min(desiredHeight, heightSize);
            }
        }

        // These saved sizes are the only dimensions that onDraw, onTouchEvent and setSelectedValue
        // read, so all three use the results of the last measure.
        this.viewWidth = desiredWidth;
        this.viewHeight = desiredHeight;
        setMeasuredDimension(desiredWidth, desiredHeight);
        // Applies a selection requested before the first measure, now that the column width can be
        // computed.
        if (hasPendingSelection && desiredWidth > 0) {
            hasPendingSelection = false;
            setSelectedValue(selectedValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The strip's own height, excluding the 1.3 handle radii reserved below it. Half of the
        // inner height, computed next, is used as the horizontal inset of the number row.
        int viewHeight = ((int) (this.viewHeight - handleRadius * 1.3f));
        int padding = (viewHeight - this.getPaddingTop() - this.getPaddingBottom()) / 2;

        float handleY = this.viewHeight - this.getPaddingBottom();
        float handleX = (this.getPaddingLeft() + (padding / 2)) + handleOffset;

        int spaceforNo = endNumber - startNumber;
        // Example: with this.viewHeight 126, handleRadius 20 and no padding, the strip is 100 px
        // and padding is 50. A viewWidth of 600 then gives noWidth = 500 / 11 = 45.
        int noWidth = (this.viewWidth - (2 * padding)) / (spaceforNo + 1);
        int noHeight = staticLayouts.get(0).getHeight();

        int noIndex = (viewHeight - noHeight) / 2;


        // Continuing the example: handleOffset 90 gives handleX = 25 + 90 = 115, and 115 / 45 = 2,
        // so column 2 is enlarged. Because startNumber is 0, the column index and the number are
        // the same here.
        int selectedNo = (int) (handleX / noWidth);


        if (selectedNo < startNumber) {
            selectedNo = startNumber;
        } else if (selectedNo > endNumber)
            selectedNo = endNumber;

        rectLeftArc.set(this.getPaddingLeft(), this.getPaddingTop(), this.viewWidth - this.getPaddingRight(), (viewHeight) - this.getPaddingBottom());
        canvas.drawRoundRect(rectLeftArc, bgRadius, bgRadius, backgroundPaint);


        canvas.save();
        canvas.translate(padding, noIndex);
        for (int i = 0; i <= spaceforNo; i++) {
            StaticLayout layout = staticLayouts.get(i);

            // The listener is called only from a draw and only when the column differs from
            // selectedValue, which is updated right after. A selected column with no listener
            // never updates selectedValue here.
            if (selectedNo == i) {
                layout.getPaint().setTextSize(this.bigTextSize);
                if (onValueChangeListener != null && selectedValue != i) {
                    onValueChangeListener.onValueChange(this, i);
                    selectedValue = i;
                }
            } else {
                layout.getPaint().setTextSize(this.textSize);
            }
            // Sets the shared paint's colour just before each number is drawn.
            layout.getPaint().setColor(colors[i]);

            layout.draw(canvas);
            // Shifts right by one column width for the next number. The restore below undoes all
            // of these shifts.
            canvas.translate(noWidth, 0);
        }
        canvas.restore();
        int paddingHalf = (padding / 2);

        int rightEdge = this.viewWidth - this.getPaddingRight() - paddingHalf;


        // Once the handle moves past either edge, it is held at that edge.
        if (handleX < (this.getPaddingLeft() + paddingHalf)) {
            handleX = this.getPaddingLeft() + paddingHalf;
        } else if (handleX + handleRadius * 2 > rightEdge) {
            // At the right, the whole handle width of two radii must fit inside rightEdge, so
            // handleX is pulled back by 2 × handleRadius.
            handleX = rightEdge - handleRadius * 2;
        }

        handlePath.setFillType(Path.FillType.EVEN_ODD);
        handlePath.reset();
        // The triangle has its base on handleY, runs 2 × handleRadius wide, and has its apex
        // centred one radius in and two radii up.
        handlePath.moveTo(handleX, handleY);
        handlePath.rLineTo(handleRadius * 2, 0);
        handlePath.lineTo(handleX + handleRadius, handleY - handleRadius * 2);
        handlePath.close();
        canvas.drawPath(handlePath, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from taking over the touch sequence, so a horizontal drag stays with
        // this view.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Caches the handle's bounds as they were last drawn. The move branch tests the
                // handle's centre against these bounds.
                this.handlePath.computeBounds(this.handleBoundsRect, false);
                this.startX = event.getX();
                isMoveStarted = false;
                return true;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                // A release within the click threshold of the touch-down point animates the handle
                // toward the tap. The offset is the tap position minus two radii, the same mapping
                // the drag uses.
                if (isAClick(startX, endX)) {
                    this.animateHandle(event.getX() - handleRadius * 2);
                }
                isMoveStarted = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored while the tap animation runs. Returning false here does not
                // end the gesture, because DOWN already returned true.
                if (animator != null) return false;
                float movedX = event.getX();
                // Once a move passes the threshold, dragging continues even if the finger comes
                // back within it.
                if (isMoveStarted || !isAClick(startX, movedX)) {
                    isMoveStarted = true;
                    this.handlePath.computeBounds(this.handleBoundsRect, false);
                    // The same padding formula as in onDraw, so the edges here match the drawn
                    // number row.
                    int padding = (((int) (this.viewHeight - handleRadius * 1.3f)) - this.getPaddingTop() - this.getPaddingBottom()) / 2;

                    // Both edges are widened by 20 px beyond the row's inset, so the handle can
                    // still be dragged when it sits right at an edge.
                    int rightEdge = this.viewWidth - this.getPaddingRight() - ((padding) / 2) + 20;
                    int leftEdge = this.getPaddingLeft() + ((padding) / 2) - 20;

                    if ((this.handleBoundsRect.centerX() > leftEdge) && (this.handleBoundsRect.centerX() < rightEdge)) {
                        float offset = event.getX() - handleRadius * 2;
                        if (handleOffset != offset) {
                            handleOffset = offset;
                            this.postInvalidate();
                        }
                    } else if (this.handleBoundsRect.centerX() <= leftEdge) {
                        this.handleOffset = 0.0f;
                    } else if (this.handleBoundsRect.centerX() >= rightEdge) {
                        this.handleOffset = rightEdge;
                    }
                }
                return true;
        }
        return false;
    }

    private boolean isAClick(float startX, float endX) {
        // A movement of at most 20 px is still treated as a click.
        return !(Math.abs(startX - endX) > NumberStripHandleView.CLICK_ACTION_THRESHOLD);
    }

    private void animateHandle(float toOffset) {
        // A tap during a running animation is ignored. Clearing the animator at the end allows
        // both new taps and dragging again.
        if (animator != null) return;
        // Animates from the current offset over 400 ms. Each frame writes handleOffset and
        // redraws, so the listener fires as the handle crosses columns.
        animator = ValueAnimator.ofFloat(handleOffset, toOffset).setDuration(400);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                handleOffset = (float) animation.getAnimatedValue();
                NumberStripHandleView.this.postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animator = null;
            }
        });
        animator.start();
    }

    public OnValueChangeListener getOnValueChangeListener() {
        return this.onValueChangeListener;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    /**
     * This relies on viewWidth and viewHeight from the last measure. Before the view is measured,
     * both are 0, so the handle is placed after the next measure.
     */
    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
        if (this.viewWidth == 0) {
            hasPendingSelection = true;
            return;
        }
        int viewHeight = ((int) (this.viewHeight - handleRadius * 1.3f));
        int padding = (viewHeight - this.getPaddingTop() - this.getPaddingBottom()) / 2;
        int spaceforNo = endNumber - startNumber;
        int noWidth = (this.viewWidth - (2 * padding)) / (spaceforNo + 1);
        // Example: value 3 with noWidth 45 gives offset 135. onDraw then computes handleX = 25 +
        // 135 = 160, and 160 / 45 = 3, which lands back on the same column.
        this.handleOffset = selectedValue * noWidth;
        this.invalidate();
    }

    /**
     * Receives the column index that is newly under the handle, reported from onDraw.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberStripHandleView view, int value);
    }
    /**
     * Pixel distance that separates a tap from a drag.
     */
    private static final int CLICK_ACTION_THRESHOLD = 20;
}
