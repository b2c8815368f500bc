/*
 * Draws a round avatar that shows the upper-cased first letter of a profile name on a background
 * picked from a fixed palette by the name's hash, with a badge bitmap at the top-right when the
 * admin flag is set. The constructor stores its inputs and init builds the paints, the badge and
 * the text layout. draw reads the bounds on each call, so the circle and text follow the size the
 * drawable is given. setProfileName rebuilds the layout, while alpha and colour filters act on
 * both paints. A separate static helper binary-searches a text size that fits a width and line
 * count.
 */
package com.belravan.unnayan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.CommonMethods;

public class ProfileNameDrawable extends Drawable {
    private static final int[] colors;
    private static final int textColor = Color.WHITE;
    private static final String DEFAULT_PROFILE_NAME = "-";
    private static final String TAG = ProfileNameDrawable.class.getCanonicalName();

    static {
        // Twelve entries; getBackgroundColor takes the hash modulo the array length, so changing
        // the count changes which entry each name maps to.
        colors = new int[]{
                Color.parseColor("#6c567b"),
                Color.parseColor("#c06c84"),
                Color.parseColor("#f67280"),
                Color.parseColor("#6db193"),
                Color.parseColor("#8559a5"),

                Color.parseColor("#323232"),
                Color.parseColor("#6b0848"),
                Color.parseColor("#ec610a"),
                Color.parseColor("#6ba083"),
                Color.parseColor("#111f4d"),

                Color.parseColor("#e43a19"),
                Color.parseColor("#ffdd00"),
        };
    }

    @NonNull
    private Context context;
    @Nullable
    private String profileName;
    private Paint backgroundPaint;
    private TextPaint textPaint;
    private StaticLayout staticLayout;
    /**
     * This flag controls both whether init loads adminBadge, which otherwise stays null, and how
     * draw places the text vertically.
     */
    private boolean isAdmin = false;
    private Bitmap adminBadge;

    public ProfileNameDrawable(@NonNull Context context, @Nullable String profileName, boolean isAdmin) {
        this.context = context;
        this.profileName = profileName;
        this.isAdmin = isAdmin;
        init();
    }

    private void init() {
        if (isAdmin) {
            // The vector is drawn into a bitmap, then scaled to a square of keyline_16x pixels
            // with filtering off.
            adminBadge = CommonMethods.getBitmapFromVectorDrawable(context, R.drawable.ic_admin_badge);
            int badgeSize = context.getResources().getDimensionPixelSize(R.dimen.keyline_16x);
            adminBadge = Bitmap.createScaledBitmap(adminBadge, badgeSize, badgeSize, false);
        }
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.heading_secondary_text_size);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getBackgroundColor());
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setLinearText(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setElegantTextHeight(true);
        }
        textPaint.setTextSize(textSize);
        textPaint.setSubpixelText(true);
        // Null or empty falls back to "-" so charAt(0) and measureText have text to work on.
        if (this.profileName == null || this.profileName.isEmpty()) this.profileName = DEFAULT_PROFILE_NAME;
        // The width is measured from the whole name though only its initial is laid out, so
        // ALIGN_CENTER centres the initial inside a box as wide as the full name, and draw centres
        // that box.
        int textWidth = (int) textPaint.measureText(profileName);
        staticLayout = new StaticLayout(String.valueOf(this.profileName.charAt(0)).toUpperCase(),
                textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        int parentWidth = rect.width();
        int parentHeight = rect.height();
        // A quarter of the badge's smaller side, or 0 without a badge; for example, a 64px badge
        // gives 16.
        int badgeMinDimen = Math.min((adminBadge == null) ? 0 : adminBadge.getWidth(), (adminBadge == null) ? 0 : adminBadge.getHeight()) / 4;
        // The radius is half the shorter bound side minus the badge quarter; for example, 200x160
        // bounds with a 64px badge give 80 - 16 = 64.
        int minDimen = (Math.min(parentWidth, parentHeight) / 2) - (badgeMinDimen);
        // The colour is recomputed on each draw so a name set through setProfileName shows its own
        // palette entry.
        backgroundPaint.setColor(getBackgroundColor());
        canvas.drawCircle(rect.centerX(), rect.centerY(), minDimen, backgroundPaint);
        // save and restore confine the translation to the text, so the badge below is placed in
        // untranslated coordinates.
        canvas.save();
        // With the admin flag, for 160px height and radius 64, y = (160 - 32*2)/2 - 8 = 40;
        // otherwise the layout is centred vertically.
        canvas.translate((parentWidth / 2) - (staticLayout.getWidth() / 2)
                , isAdmin ? (parentHeight - ((parentHeight - (minDimen * 2)) * 2)) / 2 - ((badgeMinDimen) / 2)
                        : (parentHeight / 2) - (staticLayout.getHeight() / 2));
        staticLayout.draw(canvas);
        canvas.restore();
        if (isAdmin) {
            // The badge's right edge is flush with the bounds' right edge, at y 0.
            canvas.drawBitmap(adminBadge, rect.right - adminBadge.getWidth(), 0, null);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are not painted and setAlpha
        // can lower alpha.
        return PixelFormat.TRANSLUCENT;
    }

    private int getBackgroundColor() {
        if (profileName == null) {
            return colors[0];
        }
        // With 12 colours, a hash of 25 gives index 1. The remainder is taken before Math.abs
        // so the index is never negative.
        int index = Math.abs(profileName.hashCode() % colors.length);
        return colors[index];
    }

    public void setProfileName(@Nullable String profileName) {
        // This applies the same fallback as init, so charAt(0) always has a character.
        if (profileName == null || profileName.isEmpty()) this.profileName = DEFAULT_PROFILE_NAME;
        else this.profileName = profileName;
        int textWidth = (int) textPaint.measureText(this.profileName);
        // Only the upper-cased initial is laid out, as in init.
        staticLayout = new StaticLayout(String.valueOf(this.profileName.charAt(0)).toUpperCase(), textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // invalidateSelf asks the host to redraw with the new initial and colour.
        invalidateSelf();
    }

    @Nullable
    public String getProfileName() {
        return profileName;
    }

    /**
     * This binary-searches between low and high: the midpoint becomes the paint's text size, and
     * the range halves until the line count equals maxLines and the widest line meets targetWidth.
     * It leaves the paint's text size changed. For example, low 10 and high 30 try 20 first.
     */
    private static float getAutofitTextSize(CharSequence text, TextPaint paint,
                                            float targetWidth, int maxLines, float low, float high, float precision,
                                            DisplayMetrics displayMetrics) {
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;
        // Converting with the pixel unit returns mid unchanged, so mid is used as a pixel size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
        // For a single line no layout is built, so lineCount stays 1 and the width check later
        // uses measureText instead.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }
        Log.d(TAG, "low=" + low + " high=" + high + " mid=" + mid + " target=" + targetWidth
                + " maxLines=" + maxLines + " lineCount=" + lineCount);
        // If max lines have been exceeded...
        if (lineCount > maxLines) {
            // ...adjust high
            if ((high - low) < precision) {
                // When the range is narrower than precision and the text still overflows, the
                // lower bound is the best size found.
                return low;
            }
            // Too many lines means the text is too big, so the search moves to the lower half.
            return getAutofitTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            // Too few lines moves the search to the upper half, toward larger text.
            return getAutofitTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        }
        // This point is reached only when lineCount equals maxLines; the search then tunes the
        // width.
        float maxLineWidth = 0;
        if (maxLines == 1) {
            maxLineWidth = paint.measureText(text, 0, text.length());
        } else {
            // For multi-line text the widest laid-out line is compared with the target.
            for (int i = 0; i < lineCount; i++) {
                if (layout.getLineWidth(i) > maxLineWidth) {
                    maxLineWidth = layout.getLineWidth(i);
                }
            }
        }
        // The precision stop runs before the width comparison, so a narrow range ends the search
        // even if the width still differs.
        if ((high - low) < precision) {
            return low;
        } else if (maxLineWidth > targetWidth) {
            return getAutofitTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (maxLineWidth < targetWidth) {
            return getAutofitTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // Only an exact width match returns mid itself.
            return mid;
        }
    }
}
