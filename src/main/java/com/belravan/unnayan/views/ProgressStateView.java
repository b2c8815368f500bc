/*
 * Paints a full-width rounded grey track, then a green rounded bar whose width is the fraction of
 * the way current sits from min to max. setValues stores the bounds before clamping current
 * through setCurrent, so the new bounds apply to the new value.
 */
package com.belravan.unnayan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with rounded ends: a light track filled from the left up to the
 * current value between min and max.
 */
public class ProgressStateView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int min = 0;
    private int max = 100;
    private int current = 0;

    public ProgressStateView(Context context) {
        this(context, null);
    }

    public ProgressStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#4CAF50"));
    }

    public void setValues(int current, int min, int max) {
        this.min = min;
        this.max = max;
        setCurrent(current);
    }

    public void setCurrent(int current) {
        // Keeps current within min and max: with 0 to 100, 150 becomes 100 and -5 becomes 0.
        this.current = Math.max(min, Math.min(current, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Nothing is filled at min or when the range is empty. Example: min 0, max 200, current 50
        // and width 400 give a bar 100 px wide.
        if (max > min && current > min) {
            rect.right = getWidth() * (current - min) / (float) (max - min);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
