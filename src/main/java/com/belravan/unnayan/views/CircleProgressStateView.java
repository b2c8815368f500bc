/*
 * Draws a grey full-circle track and, over it, a green arc for current out of max; setValues
 * stores both numbers and redraws.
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
 * Ring that fills clockwise from the top in proportion to current / max; nothing is filled when
 * max is 0.
 */
public class CircleProgressStateView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int current = 0;
    private int max = 0;

    public CircleProgressStateView(Context context) {
        this(context, null);
    }

    public CircleProgressStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke, converted to pixels by the screen density and shared by both paints.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#4CAF50"));
    }

    public void setValues(int current, int max) {
        this.current = current;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2f;
        // Insetting by half the stroke keeps the ring's outer edge inside the view bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (max > 0) {
            // Starts at -90 degrees (the top) and sweeps clockwise. Current is capped at max, so
            // current 3 of max 4 gives 270 degrees and 5 of 4 gives a full ring.
            canvas.drawArc(oval, -90, 360f * Math.min(current, max) / max, false, progressPaint);
        }
    }
}
