/*
 * Cuts the centred square out of a bitmap, paints it through a clamped shader as a filled
 * anti-aliased circle on a new bitmap of the same config, and can stroke a white ring on top. The
 * Picasso entry point recycles its input once the new bitmap is drawn.
 */
package com.belravan.unnayan;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of a bitmap into a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The input is recycled only after drawing, because the shader reads from it or from a
        // sub-bitmap of it.
        Bitmap result = transform(source, 0);
        source.recycle();
        return result;
    }

    /**
     * Circle crop with a white ring of borderWidth pixels; the source bitmap is left as it is.
     */
    public Bitmap transform(Bitmap source, int borderWidth) {
        // Example: a 200x120 source gives size 120, x 40 and y 0, so the middle 120x120 is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // A source without a config falls back to ARGB_8888.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(size, size, config);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderWidth > 0) {
            Paint border = new Paint();
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setAntiAlias(true);
            border.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius r minus half the width keeps the ring
            // inside the bitmap; size 100 and width 4 draw at radius 48, covering 46 to 50.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }

        // createBitmap can hand back the source itself when the crop covers all of it, and
        // recycling that would destroy the caller's bitmap.
        if (squared != source) {
            squared.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
