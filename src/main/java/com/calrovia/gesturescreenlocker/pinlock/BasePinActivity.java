/*
 * Shared base screen for PIN entry. It inflates the PIN layout, registers itself as the keypad's
 * PinInputListener, and takes the background colour and label size from the PinLock style. As
 * digits are typed, the keypad reports the current length and the status dots follow it. What a
 * finished PIN means is left to each subclass's onComplete, which reacts through setLabel and
 * clearDots.
 */
package com.calrovia.gesturescreenlocker.pinlock;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.view.Keypad;
import com.calrovia.gesturescreenlocker.view.StatusDots;

public abstract class BasePinActivity extends Activity implements PinInputListener {

    private StatusDots statusDots;
    private TextView labelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        ((Keypad) findViewById(R.id.keypad)).setPinListener(this);
        labelView = (TextView) findViewById(R.id.label);
        statusDots = (StatusDots) findViewById(R.id.statusDots);
        // labelView must be assigned first, because applyStyle sets its text size.
        applyStyle();
    }

    private void applyStyle() {
        // The defaults are white and 20sp.
        TypedArray styledAttributes = obtainStyledAttributes(R.style.PinLock, R.styleable.PinLock);
        int layoutBackground = styledAttributes.getColor(R.styleable.PinLock_pinBackgroundColor, Color.WHITE);
        findViewById(R.id.pinLockLayout).setBackgroundColor(layoutBackground);
        int labelTextSize = styledAttributes.getInt(R.styleable.PinLock_labelTextSize, 20);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
        // The TypedArray has to be recycled once it has been read, so that it goes back to the
        // shared pool.
        styledAttributes.recycle();
    }

    @Override
    public void onDigit(int length) {
        statusDots.setFilledCount(length);
    }

    @Override
    public void onDelete() {
    }

    @Override
    public abstract void onComplete(String pin);

    public void setLabel(String labelText) {
        labelView.setText(labelText);
    }

    public void clearDots() {
        statusDots.reset();
    }
}
