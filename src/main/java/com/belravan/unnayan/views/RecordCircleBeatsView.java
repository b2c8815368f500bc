/*
 * Draws a filled circle sized to the shorter side and scales its radius by a factor that an
 * animator drives. animateView starts an endless 0.6 to 1 pulse; cancelAnimation stops it and
 * restores full size.
 */
package com.belravan.unnayan.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Red circle that beats (grows and shrinks) while a voice note is being recorded.
 */
public class RecordCircleBeatsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float scale = 1f;

    public RecordCircleBeatsView(Context context) {
        this(context, null);
    }

    public RecordCircleBeatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#F44336"));
    }

    public void animateView() {
        // Stops any running pulse first, so two animators never write scale at once.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0.6f, 1f);
        animator.setDuration(600);
        // Reverse repeat plays 0.6 to 1 and back, 600 ms each way, until cancelled.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resets to full size so that a stopped view does not stay caught mid-beat.
        scale = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * scale, paint);
    }
}
