/*
 * Runs the PIN flows chosen by the intent's task extra and reports success through onPinSet.
 * disable checks the saved pin once, enable asks for a new PIN twice, and any other task first
 * checks the saved pin and then asks twice. A wrong entry never calls onPinSet, and the dots are
 * cleared after every entry.
 */
package com.calrovia.gesturescreenlocker.pinlock;

import android.os.Bundle;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.Prefs;

public abstract class SetPinActivity extends BasePinActivity {
    /**
     * First entry of a new PIN, kept until the next entry either confirms it or a mismatch clears
     * it.
     */
    private String firstPin = "";
    /**
     * Set once the saved PIN has been entered in the change flow; a wrong entry leaves it false.
     */
    private boolean verified = false;
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a task string extra, since mode is used directly here
        // and on every entry.
        mode = getIntent().getStringExtra("task");
        if (mode.equalsIgnoreCase("disable")) {
            setLabel("Enter Pin To Disable");
        } else if (mode.equalsIgnoreCase("enable")) {
            setLabel("Enter Pin");
        } else {
            setLabel("Enter Pin To Change");
        }
    }

    @Override
    public final void onComplete(String pin) {
        clearDots();
        if (mode.equalsIgnoreCase("disable")) {

            String savedPassword = Prefs.getString(getApplicationContext(), "pin", "");
            // The saved and entered PINs are compared ignoring case; a wrong PIN leaves the label
            // unchanged, so the user simply tries again.
            if (savedPassword.equalsIgnoreCase(pin)) {
                onPinSet(pin, mode);
            }


        } else if (mode.equalsIgnoreCase("enable")) {
            // For example, entering 1234 stores it and asks for confirmation; a following 1243
            // resets it with a mismatch message, while 1234 calls onPinSet.
            if ("".equals(firstPin)) {
                firstPin = pin;
                setLabel(getString(R.string.message_confirm_pin));
            } else if (pin.equals(firstPin)) {
                onPinSet(pin, mode);
            } else {
                setLabel(getString(R.string.message_pin_mismatch));
                firstPin = "";
            }

        } else {

            if (!verified) {
                String savedPassword = Prefs.getString(getApplicationContext(), "pin", "");
                if (savedPassword.equalsIgnoreCase(pin)) {
                    verified = true;
                    setLabel("Enter Pin");
                }
            } else {

                if ("".equals(firstPin)) {
                    firstPin = pin;
                    setLabel(getString(R.string.message_confirm_pin));
                } else if (pin.equals(firstPin)) {
                    onPinSet(pin, mode);
                } else {
                    setLabel(getString(R.string.message_pin_mismatch));
                    firstPin = "";
                }
            }
        }
        clearDots();
    }

    public abstract void onPinSet(String pin, String mode);

    @Override
    public void onBackPressed() {
        // The result is set first, because finishing hands the current one to the caller.
        setResult(1);
        super.onBackPressed();
        finish();
    }
}
