/*
 * Paints a checkerboard of equal squares across the drawable's bounds, white where row plus column
 * is even and grey where it is odd. Calls to set alpha or a colour filter have no effect, and it
 * always reports itself opaque.
 */
package com.calrovia.gesturescreenlocker.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Grey and white checkerboard over its bounds, drawn under translucent colours so that their
 * alpha shows.
 */
public class AlphaCheckerDrawable extends Drawable {

    private final int squareSize;
    private final Paint whitePaint = new Paint();
    private final Paint greyPaint = new Paint();

    public AlphaCheckerDrawable(int squareSize) {
        // Clamped to at least 1 so that the loops in draw always advance; a size of 0 would never
        // move past the first square.
        this.squareSize = Math.max(1, squareSize);
        whitePaint.setColor(0xffffffff);
        greyPaint.setColor(0xffcbcbcb);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        for (int top = bounds.top, row = 0; top < bounds.bottom; top += squareSize, row++) {
            for (int left = bounds.left, col = 0; left < bounds.right; left += squareSize, col++) {
                // Squares at the right and bottom edges are cut to the bounds: with bounds 0 to 25
                // and size 10, the last column spans 20 to 25.
                canvas.drawRect(left, top, Math.min(left + squareSize, bounds.right),
                        Math.min(top + squareSize, bounds.bottom), (row + col) % 2 == 0 ? whitePaint : greyPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
