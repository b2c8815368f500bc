/*
 * Draws a horizontal step indicator: a grey track, a green segment whose length follows a progress
 * percentage, one circle per step and a text label under each step. Labels are laid out once in
 * init as StaticLayouts, and their widths drive both the natural measured width and every
 * horizontal position in onDraw. onMeasure stores the chosen size in viewWidth and viewHeight,
 * which onDraw reads in place of the view's real bounds. setProgress animates progress, recomputes
 * selectedStep on each frame and requests a redraw.
 */
package com.belravan.unnayan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.belravan.unnayan.R;
import com.nineoldandroids.animation.ValueAnimator;

import icepick.State;

import java.util.ArrayList;
import java.util.List;

public class StepProgressPagerIndicator extends View {

    /**
     * The saved fields are package-visible so the generated Icepick class can read and write them.
     */
    @State
    int viewWidth;
    @State
    int viewHeight;
    @State
    int stepRadius;
    @State
    int selectedStep;
    @State
    int progress;
    @State
    int numberOfSteps;
    private int whiteColor;
    private int greyColor;
    private int greenColor;
    private int blackColor;
    private Paint backgroundPaint, stepPaint, stepStrokePaint;
    private TextPaint textPaint;
    private Paint greyLinebackgroundPaint;
    private Paint progressPaint;

    /**
     * Holds one layout per label, in the same order as texts. onDraw indexes it by step number, so
     * it needs at least numberOfSteps entries. Measuring and drawing read the first entry, and
     * onDraw also reads the last, so the list must not be empty.
     */
    private List<StaticLayout> staticLayouts = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private int textMargins;
    private int strokeWidth;
    private int textSize;
    /**
     * Kept so that a later setProgress call can cancel an animation that is still running.
     */
    private ValueAnimator runningProgressAnimator;

    /**
     * Each constructor creates the paints before calling init, because init configures them.
     */
    public StepProgressPagerIndicator(Context context) {
        super(context);
        textPaint = new TextPaint();
        backgroundPaint = new Paint();
        greyLinebackgroundPaint = new Paint();
        progressPaint = new Paint();
        stepPaint = new Paint();
        stepStrokePaint = new Paint();
        init();
    }

    public StepProgressPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint();
        backgroundPaint = new Paint();
        greyLinebackgroundPaint = new Paint();
        progressPaint = new Paint();
        stepPaint = new Paint();
        stepStrokePaint = new Paint();
        init();
    }

    public StepProgressPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        backgroundPaint = new Paint();
        greyLinebackgroundPaint = new Paint();
        progressPaint = new Paint();
        stepPaint = new Paint();
        stepStrokePaint = new Paint();
        init();
    }

    private void init() {
        // Software layer so the shadow layer on the step circles is rendered
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Four steps, matching the four labels added below.
        this.numberOfSteps = 4;
        this.stepRadius = getResources().getDimensionPixelOffset(R.dimen.keyline_8x);
        this.progress = 0;
        this.selectedStep = 0;
        texts.add("Feedback");
        texts.add("Contact Details");
        texts.add("ID Proof");
        texts.add("Get Certificate");
        this.whiteColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        this.greyColor = ContextCompat.getColor(getContext(), R.color.dark_25);
        this.greenColor = ContextCompat.getColor(getContext(), R.color.cert_green);
        this.blackColor = ContextCompat.getColor(getContext(), R.color.dark);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        initPaintCommons(this.backgroundPaint);
        initPaintCommons(this.greyLinebackgroundPaint);
        initPaintCommons(this.textPaint);
        initPaintCommons(this.progressPaint);
        initPaintCommons(this.stepPaint);
        initPaintCommons(this.stepStrokePaint);
        this.backgroundPaint.setColor(this.whiteColor);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.keyline_4x));
        this.greyLinebackgroundPaint.setColor(this.greyColor);
        this.greyLinebackgroundPaint.setStyle(Paint.Style.STROKE);
        this.greyLinebackgroundPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.keyline_4x));
        this.progressPaint.setColor(this.greenColor);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.keyline_4x));
        this.progressPaint.setPathEffect(new CornerPathEffect(20f));
        this.progressPaint.setStrokeCap(Paint.Cap.BUTT);
        this.stepPaint.setColor(this.greenColor);
        this.stepPaint.setStyle(Paint.Style.FILL);
        int mShadowRadius = getContext().getResources().getDimensionPixelSize(R.dimen.keyline_4x);
        this.stepPaint.setShadowLayer(mShadowRadius, 0.0f, 2.0f, ContextCompat.getColor(getContext(), R.color.shadow_color));
        this.stepStrokePaint.setColor(this.whiteColor);
        this.stepStrokePaint.setStyle(Paint.Style.STROKE);
        // onDraw also uses this value to inset the white ring by half its width.
        this.strokeWidth = 4;
        this.stepStrokePaint.setStrokeWidth(strokeWidth);
        this.textPaint.setColor(this.blackColor);
        this.textSize = getContext().getResources().getDimensionPixelSize(R.dimen.micro_text_size);
        this.textPaint.setTextSize(textSize);
        this.textMargins = getContext().getResources().getDimensionPixelSize(R.dimen.keyline_16x);

        // Each label gets a single-line layout exactly as wide as its measured text. viewWidth
        // accumulates every width plus one margin, and the subtraction after the loop drops the
        // trailing margin. For example, widths 60, 90, 50 and 100 with margin 10 give 340 - 10 =
        // 330.
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            int textWidth = (int) textPaint.measureText(text);
            StaticLayout staticLayout = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0.0f, 1.0f)
                        .setIncludePad(false)
                        .build();
            } else {
                //noinspection deprecation
                staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            staticLayouts.add(staticLayout);
            viewWidth += textWidth + textMargins;
        }
        viewWidth -= textMargins;
    }

    private void initPaintCommons(Paint p) {
        p.setAntiAlias(true);
        p.setDither(true);
        // Sets FILL as the default style; init switches the line, track and ring paints to STROKE
        // afterwards.
        p.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth, measuredHeight;
        int widthSize, heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredWidth = widthSize;
        } else {
            // The natural width is summed from the label widths plus the margins between them.
            int naturalWidth = -textMargins;
            // Starting at minus one margin means n labels contribute n - 1 margins, the same total
            // init computes.
            for (StaticLayout layout : staticLayouts) {
                naturalWidth += layout.getWidth() + textMargins;
            }
            measuredWidth = naturalWidth;
            // Under UNSPECIFIED the natural width stands; under AT_MOST it is clipped to the
            // available size.
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredHeight = heightSize;
        } else {
            // Natural height reaches the bottom of the labels, which are drawn four step radii
            // below the top padding, plus the bottom padding.
            measuredHeight = stepRadius * 4 + staticLayouts.get(0).getHeight() + getPaddingTop() + getPaddingBottom();
            // For example, stepRadius 16, a first label 20 high and padding of 8 at top and bottom
            // give 64 + 20 + 16 = 108. That value is reduced to the spec size only under AT_MOST.
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }

        //MUST CALL THIS
        viewWidth = measuredWidth;
        // onDraw lays everything out from these stored values.
        viewHeight = measuredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track runs from the centre of the first label to the centre of the last, so half of
        // each of those widths is trimmed. With viewWidth 330, no padding, first width 60 and last
        // width 100, the track runs from 30 to 280, so effectiveWidth is 250.
        int startTextX = staticLayouts.get(0).getWidth();
        startTextX = startTextX / 2;
        int endTextX = staticLayouts.get(staticLayouts.size() - 1).getWidth();
        endTextX = endTextX / 2;
        int effectiveWidth = viewWidth - getPaddingLeft() - getPaddingRight() - startTextX - endTextX;
        /*
        Draw the progress line
         */
        int progressLineCy = getPaddingTop() + stepRadius;
        // The track sits one step radius below the top padding, level with the circle centres.
        float cx = getPaddingLeft() + startTextX;
        float cy = progressLineCy;
        float startX = cx;
        float stopX = viewWidth - getPaddingRight() - endTextX;
        float startY = cy;
        float stopY = cy;
        canvas.drawLine(startX, cy, stopX, stopY, greyLinebackgroundPaint);
        // progress is a percentage of effectiveWidth. Progress 40 over a width of 250 ends the
        // green segment at 30 + 100 = 130.
        stopX = cx + (progress / 100f) * (effectiveWidth);
        canvas.drawLine(startX, startY, stopX, stopY, progressPaint);

        // The division is done in ints before widening to float, so 250 / 4 gives 62.
        float stepWidth = effectiveWidth / numberOfSteps;
        for (int i = 0; i < numberOfSteps; i++) {
            int radius = stepRadius;
            float leftMarginNextCircle = stepWidth * i;
            // The centre is i * stepWidth + (2i + 1) * radius past the track start. For step 1
            // with stepWidth 62, radius 16 and start 30, that is 62 + 48 + 30 = 140.
            float stepCx = leftMarginNextCircle + (radius * ((i * 2) + 1)) + cx;
            // This is true only for steps after selectedStep. A grey disc is covered by a white
            // disc 5 px smaller, which leaves a grey ring.
            if (i >= selectedStep && i != selectedStep) {
                stepPaint.setColor(greyColor);
                canvas.drawCircle(stepCx, startY, radius, stepPaint);
                stepPaint.setColor(whiteColor);
                canvas.drawCircle(stepCx, startY, radius - 5, stepPaint);
            } else {
                // Steps up to and including selectedStep get a green disc, a second green disc 5
                // px smaller, then a white stroked ring.
                stepPaint.setColor(greenColor);
                canvas.drawCircle(stepCx, startY, radius, stepPaint);
                radius = radius - 5;
                canvas.drawCircle(stepCx, startY, radius, stepPaint);
                // Subtracting half the stroke width keeps the white stroke inside the inner disc's
                // edge.
                canvas.drawCircle(stepCx, startY, radius - strokeWidth / 2, stepStrokePaint);
            }

            StaticLayout staticLayout = staticLayouts.get(i);
            // save and restore stop one label's translation from carrying over into the next
            // label.
            canvas.save();
            // x is i * stepWidth + 2i * textMargins - labelWidth * i / numberOfSteps. y is four
            // step radii below the top padding, the same offset onMeasure uses for the height.
            canvas.translate(leftMarginNextCircle + (i * 2) * textMargins - (staticLayout.getWidth() * i / numberOfSteps), stepRadius * 4 + getPaddingTop());
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    public void setProgress(int progress) {

        if (runningProgressAnimator != null) {
            runningProgressAnimator.cancel();
        }
        // The animation starts from the current progress. After a cancel, that is whatever value
        // the last frame set.
        ValueAnimator progressAnimator = ValueAnimator.ofInt(this.progress, progress);
        runningProgressAnimator = progressAnimator;

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                StepProgressPagerIndicator.this.progress = (int) animation.getAnimatedValue();
                // The arithmetic is all int, so the division already truncates and floor changes
                // nothing. Progress 40 with 4 steps gives 120 / 100 = 1, and progress 100 gives 3.
                // The clamp keeps the index in range when progress is below 0 or above 100.
                StepProgressPagerIndicator.this.selectedStep = (int) Math.floor(StepProgressPagerIndicator.this.progress * (numberOfSteps - 1) / 100);
                if (selectedStep < 0) {
                    selectedStep = 0;
                } else if (selectedStep > numberOfSteps - 1) {
                    selectedStep = numberOfSteps - 1;
                }
                // Schedules onDraw so the new progress and step are shown.
                postInvalidate();
            }
        });

        progressAnimator.setInterpolator(new FastOutSlowInInterpolator());
        // The duration is 10 ms per point of the target value, not of the distance travelled.
        // setProgress(50) lasts 500 ms whether it starts from 0 or from 40, and a target of 0
        // gives zero duration.
        progressAnimator.setDuration(progress * 10);
        progressAnimator.start();

    }
}
