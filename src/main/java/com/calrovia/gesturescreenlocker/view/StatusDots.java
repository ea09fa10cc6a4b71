package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calrovia.gesturescreenlocker.R;

/**
 * Row of PIN progress dots, one per expected digit, rebuilt from scratch on every change.
 */
public class StatusDots extends LinearLayout {
    private final Context context;
    private final TypedArray styleAttrs;

    public StatusDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.styleAttrs = context.obtainStyledAttributes(R.style.PinLock, R.styleable.PinLock);
        reset();
    }

    private void rebuildDots(int filled) {

        removeAllViews();

        // The dot count is the pinLength attribute, with 4 if unset. KeypadAdapter reads the same
        // attribute as the PIN length, so the dots and completion stay in step.
        int numDigits = styleAttrs.getInt(R.styleable.PinLock_pinLength, 4);
        for (int i = 0; i < numDigits; i++) {
            DotView view = new DotView(context, styleAttrs, i < filled);
            addView(view);
        }
    }

    public void reset() {
        rebuildDots(0);
    }

    public void setFilledCount(int filledCount) {
        rebuildDots(filledCount);
    }

    /**
     * The attributes shared with every DotView are released only when this object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.styleAttrs.recycle();
    }
}
