/*
 * Handles the PIN chosen through SetPinActivity and records the outcome in Prefs. Disable clears
 * the "pin" and "onstart" values; enable and any other action store the new PIN and set "onstart"
 * to "pin". Each case returns RESULT_OK with an extra named disable, enable or change set to yes,
 * then finishes.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.app.Activity;
import android.content.Intent;

import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.pinlock.SetPinActivity;

public class SetPinActivitySample extends SetPinActivity {
    @Override
    public void onPinSet(String pin, String action) {
        if (action.equalsIgnoreCase("disable")) {
            Prefs.putString(SetPinActivitySample.this, "pin", "");
            Prefs.putString(SetPinActivitySample.this, "onstart", "");

            Intent resultIntent = new Intent();
            resultIntent.putExtra("disable", "yes");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else if (action.equalsIgnoreCase("enable")) {
            Prefs.putString(SetPinActivitySample.this, "onstart", "pin");
            Prefs.putString(SetPinActivitySample.this, "pin", pin);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("enable", "yes");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            Prefs.putString(SetPinActivitySample.this, "onstart", "pin");
            Prefs.putString(SetPinActivitySample.this, "pin", pin);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("change", "yes");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
