/*
 * Lays out PIN keys in a three-column grid whose spacing and size come from the PinLock style; a
 * KeypadAdapter supplies the keys once setPinListener is called. The PIN typed so far lives in one
 * static string, so appendDigit and clearInput act on the same value for every keypad.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.pinlock.PinInputListener;

public class Keypad extends GridView {

    // PIN typed so far, shared by all keypads
    private static String enteredPin = "";
    private final Context context;
    private final TypedArray styles;

    public Keypad(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Kept open for the view's whole life because setPinListener hands it to the adapter; it
        // is recycled only in finalize.
        styles = context.obtainStyledAttributes(R.style.PinLock, R.styleable.PinLock);

        setNumColumns(3);

        applySpacing();
    }

    /**
     * Returns the whole PIN so far: "12" after appending "1" and then "2".
     */
    public static String appendDigit(final String digit) {
        enteredPin = enteredPin.concat(digit);
        return enteredPin;
    }

    public static void clearInput() {
        enteredPin = "";
    }

    private void applySpacing() {
        // Both spacings default to 2 px.
        final int verticalSpacing = styles.getDimensionPixelOffset(R.styleable.PinLock_keypadVerticalSpacing, 2);
        final int horizontalSpacing = styles.getDimensionPixelOffset(R.styleable.PinLock_keypadHorizontalSpacing, 2);

        setVerticalSpacing(verticalSpacing);
        setHorizontalSpacing(horizontalSpacing);
    }

    public void applyLayoutParams() {
        // Defaults to 200 x 230 px, centred in a FrameLayout parent.
        final int width = styles.getDimensionPixelOffset(R.styleable.PinLock_keypadWidth, 200);
        final int height = styles.getDimensionPixelOffset(R.styleable.PinLock_keypadHeight, 230);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        styles.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout params are set again on every draw, which replaces any params the parent gave
        // with the styled size.
        applyLayoutParams();
    }

    public void setPinListener(PinInputListener listener) {
        setAdapter(new KeypadAdapter(context, styles, listener));
    }
}
