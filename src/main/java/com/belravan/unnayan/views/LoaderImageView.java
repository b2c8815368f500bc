/*
 * Draws loading and remove overlays over the image and routes taps. The loader shows only when
 * loading and doShowLoader are both set. The "x" shows only when showRemove is set and nothing is
 * loading. onTouchEvent checks the same remove condition, so the corner acts as remove only while
 * the "x" is drawn.
 */
package com.belravan.unnayan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image preview for the feed editor: while loading it is dimmed with a progress ring (when the
 * loader is enabled), and with showRemove a round "x" in the top-right corner removes it. Taps go
 * to the LoaderImageClickEvents: on the "x" to onRemoveClick, elsewhere to onImageClick.
 */
public class LoaderImageView extends AppCompatImageView {

    public interface LoaderImageClickEvents {
        void onRemoveClick();

        void onImageClick(LoaderImageView view, MotionEvent event);
    }

    private final Paint dimPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint removePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Radius of the remove circle, 12 dp in pixels; it also sets the size of the corner tap area.
     */
    private final float removeRadius;

    private LoaderImageClickEvents clickEvents;
    private boolean doShowLoader = false;
    private boolean loading = false;
    private int progress = 0;
    private boolean showRemove = false;

    public LoaderImageView(Context context) {
        this(context, null);
    }

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        removeRadius = 12 * density;
        // Black at alpha 120 of 255, used both to dim the image and to fill the remove circle.
        dimPaint.setColor(Color.argb(120, 0, 0, 0));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        removePaint.setColor(Color.WHITE);
        removePaint.setStrokeWidth(2 * density);
    }

    public void setImageClickEvents(LoaderImageClickEvents clickEvents) {
        this.clickEvents = clickEvents;
    }

    public void setDoShowLoader(boolean doShowLoader) {
        this.doShowLoader = doShowLoader;
        invalidate();
    }

    /**
     * Shows the loader at the given progress (0 to 100; 0 draws a short arc as "started").
     */
    public void startLoading(int progress) {
        this.loading = true;
        this.progress = progress;
        invalidate();
    }

    public void stopLoading() {
        this.loading = false;
        invalidate();
    }

    public void setShowRemove(boolean showRemove) {
        this.showRemove = showRemove;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading && doShowLoader) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
            // The ring radius is a sixth of the shorter side, so a 300 by 240 view gets a 40 px
            // ring centred in it.
            float r = Math.min(getWidth(), getHeight()) / 6f;
            oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
            // Progress maps to degrees at 3.6 per point, so 50 sweeps 180 degrees. Values below 5,
            // 0 included, draw 18 degrees so that the ring stays visible.
            canvas.drawArc(oval, -90, Math.max(progress, 5) * 3.6f, false, ringPaint);
        }
        if (showRemove && !loading) {
            // The cross arms reach d = removeRadius / 2.5 from the centre, so with a 12 px radius
            // they extend 4.8 px each way.
            float cx = getWidth() - removeRadius, cy = removeRadius, d = removeRadius / 2.5f;
            canvas.drawCircle(cx, cy, removeRadius, dimPaint);
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, removePaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, removePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts as a tap. Every event is consumed, so the view keeps
        // receiving the rest of the gesture.
        if (event.getAction() != MotionEvent.ACTION_UP || clickEvents == null) return true;
        // The remove area is the square of side 2 × removeRadius in the top-right corner; taps
        // there while the "x" is hidden go to onImageClick.
        if (showRemove && !loading && event.getX() >= getWidth() - 2 * removeRadius && event.getY() <= 2 * removeRadius) {
            clickEvents.onRemoveClick();
        } else {
            clickEvents.onImageClick(this, event);
        }
        performClick();
        return true;
    }
}
