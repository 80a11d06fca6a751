/*
 * Renders an icon's glyph as text with one Paint, centred in the drawable's bounds. The nested
 * builder collects icon, colour and a size in dp, converts the size to pixels once, and passes all
 * three to the private constructor. That pixel size is both the paint's text size and the
 * intrinsic width and height, so a layout using the intrinsic size gets a square box as tall as
 * the glyph's text size. Alpha and colour-filter changes go to the same Paint and ask for a
 * redraw.
 */
package net.caldetra.mea.view.iconFont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import net.caldetra.mea.util.Utils;

/**
 * Draws the glyph of an {@link EIcon}, centred, in one colour and at a fixed size.
 */
public class IconFontDrawable extends Drawable {

    private final String mGlyph;
    private final int mSizePx;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * With Paint.Align.CENTER the x given to drawText is the glyph's horizontal middle, so draw
     * can pass the bounds' centre directly.
     */
    private IconFontDrawable(String glyph, int color, int sizePx) {
        mGlyph = glyph;
        mSizePx = sizePx;
        mPaint.setColor(color);
        mPaint.setTextSize(sizePx);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Ascent is negative and descent positive, so their half-sum is how far the text's
        // vertical middle lies from the baseline; subtracting it puts that middle on the bounds'
        // centre. Example: ascent -30, descent 8 gives (8 - 30) / 2 = -11, so the baseline is
        // centreY + 11.
        float baseline = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mGlyph, bounds.exactCenterX(), baseline, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported whatever the alpha, since the glyph covers only part of the bounds and its
        // antialiased edges are partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class IconFontDrawableBuilder {

        private final EIcon mIcon;
        /**
         * If setColor is never called the colour stays 0, which is fully transparent ARGB; an
         * unset size stays 0 dp, giving zero text size and zero intrinsic size.
         */
        private int mColor;
        private int mSizeDp;

        /**
         * The context is neither kept nor used.
         */
        public IconFontDrawableBuilder(Context context, EIcon icon) {
            mIcon = icon;
        }

        public IconFontDrawableBuilder setColor(int color) {
            mColor = color;
            return this;
        }

        /** @param sizeDp the icon's width and height in dp */
        public IconFontDrawableBuilder setSize(int sizeDp) {
            mSizeDp = sizeDp;
            return this;
        }

        public IconFontDrawable build() {
            // The size is fixed in pixels when build runs and rounded to the nearest pixel, so
            // 35.5 px becomes 36.
            int sizePx = Math.round(Utils.convertDpToPixel(mSizeDp));
            return new IconFontDrawable(mIcon.mGlyph, mColor, sizePx);
        }
    }
}
