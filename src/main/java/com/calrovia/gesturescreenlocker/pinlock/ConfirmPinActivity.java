/*
 * Checks an entered PIN with the subclass's isPinValid. A match finishes with result 0, a miss
 * shows the invalid-PIN message and waits for another try, and back finishes with result 1.
 * onDelete is declared abstract again, so each subclass must handle it.
 */
package com.calrovia.gesturescreenlocker.pinlock;

import android.os.Bundle;

import com.calrovia.gesturescreenlocker.R;

public abstract class ConfirmPinActivity extends BasePinActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLabel(getString(R.string.message_enter_pin));
    }

    @Override
    public final void onComplete(String pin) {
        clearDots();
        if (isPinValid(pin)) {
            setResult(0);
            finish();
        } else {
            setLabel(getString(R.string.message_invalid_pin));
        }
    }

    public abstract boolean isPinValid(String pin);

    @Override
    public abstract void onDelete();

    @Override
    public void onBackPressed() {
        setResult(1);
        finish();
    }
}
