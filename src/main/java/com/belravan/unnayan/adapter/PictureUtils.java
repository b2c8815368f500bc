package com.belravan.unnayan.adapter;

import android.graphics.BitmapFactory;

/** Bitmap decoding helpers. */
public class PictureUtils {

    /**
     * The largest power of two by which the image in options (decoded with inJustDecodeBounds)
     * can be scaled down while both sides stay at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
