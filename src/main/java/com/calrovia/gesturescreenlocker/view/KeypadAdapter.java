package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.pinlock.PinInputListener;

/**
 * Adapter for an 11-cell PIN pad. It appends digits to Keypad's shared input and notifies the
 * listener.
 */
public class KeypadAdapter extends BaseAdapter {
    private final TypedArray styleAttrs;
    private final LayoutInflater inflater;
    private final Context context;
    private PinInputListener keyListener;

    public KeypadAdapter(Context context, TypedArray styleAttrs, PinInputListener keyListener) {
        this.styleAttrs = styleAttrs;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.keyListener = keyListener;
    }

    private void vibrateIfEnabled() {
        // Vibration is opt-in through the style, and the duration defaults to 20 ms.
        if (styleAttrs.getBoolean(R.styleable.PinLock_keypadVibrate, false)) {
            Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(styleAttrs.getInt(R.styleable.PinLock_keypadVibrateTime, 20));
        }
    }

    private void setButtonLabel(int position, Button pinButton) {
        // Position 10 is the 0 key, and position 9 is the hidden filler cell on the bottom row. A
        // recycled filler button is made visible again for the other cells.
        pinButton.setVisibility(Button.VISIBLE);
        if (position == 10) {
            pinButton.setText("0");
        } else if (position == 9) {
            pinButton.setVisibility(Button.INVISIBLE);
        } else {
            // position+1 gives us numbers 1-9
            pinButton.setText("" + (position + 1) % 10);
        }
    }

    private void applyButtonStyle(Button pinButton) {
        pinButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, styleAttrs.getInt(R.styleable.PinLock_keypadTextSize, 12));
        pinButton.setTextColor(styleAttrs.getColor(R.styleable.PinLock_keypadTextColor, Color.BLACK));
        pinButton.setBackgroundResource(styleAttrs.getResourceId(R.styleable.PinLock_keypadButtonBackground, R.drawable.rectangle));

    }

    /**
     * @return returns the number of keypad cells: 1-9, a hidden cell and 0
     */
    @Override
    public int getCount() {
        return 11;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions 0–8 give ids 1–9. Position 9 gives 0 (10 % 10), and so does position 10.
        long id = 0;
        switch (position) {
            case 10:
                id = 0;
                break;
            default:
                id = (position + 1) % 10;
                break;
        }
        return id;
    }

    /**
     * Called when a pin button pad is rendered; positions 0-8 show 1-9,
     * position 9 is hidden
     * and position 10 shows 0
     *
     * @return returns the button
     */
    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        Button pinButton;
        if (reuseView == null) {
            pinButton = (Button) inflater.inflate(R.layout.pin_input_button, null);
        } else {
            pinButton = (Button) reuseView;
        }
        // Style and label are reapplied on every call because the button may be recycled from
        // another cell.
        applyButtonStyle(pinButton);
        setButtonLabel(position, pinButton);

        pinButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View pinButton) {
                int transitionTime = styleAttrs.getInt(R.styleable.PinLock_keypadTransitionTime, 100);
                // The background must be a TransitionDrawable. It plays forward, then reverses,
                // over 100 ms by default.
                TransitionDrawable transition = (TransitionDrawable) pinButton.getBackground();
                transition.startTransition(transitionTime);

                // The PIN length is the attribute that StatusDots reads too. When the entered
                // length reaches it, onComplete receives the PIN and Keypad's buffer is cleared, so
                // the next press starts a new PIN.
                int pinLength = styleAttrs.getInt(R.styleable.PinLock_pinLength, 4);
                String enteredPin = Keypad.appendDigit(((Button) pinButton).getText().toString());
                int enteredPinLength = enteredPin.length();

                // onDigit fires before onComplete, so the last dot fills before the listener
                // resets the dots.
                vibrateIfEnabled();
                keyListener.onDigit(enteredPinLength);
                if (enteredPinLength == pinLength) {
                    keyListener.onComplete(enteredPin);
                    Keypad.clearInput();
                }
                transition.reverseTransition(transitionTime);
            }
        });
        return pinButton;

    }

}
