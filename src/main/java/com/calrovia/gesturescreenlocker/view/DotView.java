/*
 * Draws one PIN-progress dot as a plain View. The constructor sets a filled or empty background
 * drawable from the PinLock style attributes, then sizes the view as a square with left and right
 * margins, for use inside a horizontal LinearLayout. The TypedArray passed in is only read here
 * and is never recycled by this class.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovia.gesturescreenlocker.R;

public class DotView extends View {
    private TypedArray styleAttrs;

    /**
     * The background is set before the layout params, and both read styleAttrs, so the array must
     * still be unrecycled when a dot is built.
     */
    public DotView(Context context, TypedArray styleAttrs, boolean filled) {
        super(context);
        this.styleAttrs = styleAttrs;
        setBackground(filled);
        applyLayout();
    }

    private void applyLayout() {
        // These fallbacks are raw pixels, so a missing dotSize gives a 50 px dot whatever the
        // screen density.
        int defDotSize = 50;
        int defDotMargin = 30;
        int dotSize = styleAttrs.getDimensionPixelOffset(R.styleable.PinLock_dotSize, defDotSize);
        int dotMargin = styleAttrs.getDimensionPixelOffset(R.styleable.PinLock_dotMargin, defDotMargin);

        // The dot is square, and margins are only horizontal: with the defaults each dot takes 30
        // + 50 + 30 = 110 px of row width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        layoutParams.setMargins(dotMargin, 0, dotMargin, 0);

        this.setLayoutParams(layoutParams);
    }

    /**
     * A missing filledDot or emptyDot attribute falls back to the bundled dot_filled or dot_empty
     * drawable.
     */
    private void setBackground(boolean filled) {
        if (filled) {
            setBackgroundResource(styleAttrs.getResourceId(R.styleable.PinLock_filledDot, R.drawable.dot_filled));
        } else {
            setBackgroundResource(styleAttrs.getResourceId(R.styleable.PinLock_emptyDot, R.drawable.dot_empty));
        }
    }
}
