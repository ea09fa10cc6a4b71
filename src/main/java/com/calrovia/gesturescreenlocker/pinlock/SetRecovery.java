/*
 * Applies the PIN screens' pattern to the recovery password saved under recovery, reporting
 * success through onRecoverySet. switch_mode and challenge only check the saved value once, enable
 * asks for a new value twice, and change or any other task first checks the saved value, then asks
 * twice. The dots are cleared after every entry.
 */
package com.calrovia.gesturescreenlocker.pinlock;

import android.os.Bundle;

import com.calrovia.gesturescreenlocker.util.Prefs;

public abstract class SetRecovery extends BasePinActivity {
    /**
     * First entry of a new recovery value, held until the next entry confirms it or a mismatch
     * clears it.
     */
    private String firstEntry = "";
    /**
     * Set once the saved recovery value has been matched in the change flow; until then the label
     * stays as it was.
     */
    private boolean verified = false;
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mode comes from the launching intent's task extra and must be present, since every later
        // branch calls equalsIgnoreCase on it. challenge and enable both fall through to the
        // default label.
        mode = getIntent().getStringExtra("task");
        if (mode.equalsIgnoreCase("change")) {
            setLabel("Enter Current To Change");
        } else if (mode.equalsIgnoreCase("switch_mode")) {
            setLabel("Enter Master Password To Change Lock Mode");
        } else {
            setLabel("Enter Master Password");
        }
    }

    @Override
    public final void onComplete(String pin) {
        clearDots();
        if (mode.equalsIgnoreCase("switch_mode")) {

            // switch_mode and challenge run the same check, and only the mode passed to
            // onRecoverySet tells them apart; a wrong entry just waits for another try.
            String savedPassword = Prefs.getString(getApplicationContext(), "recovery", "");
            if (savedPassword.equalsIgnoreCase(pin)) {
                onRecoverySet(pin, mode);
            }


        } else if (mode.equalsIgnoreCase("challenge")) {

            String savedPassword = Prefs.getString(getApplicationContext(), "recovery", "");
            if (savedPassword.equalsIgnoreCase(pin)) {
                onRecoverySet(pin, mode);
            }

        } else if (mode.equalsIgnoreCase("enable")) {
            // For example, entering 5678 stores it and asks for it again; a different value clears
            // it with "Password Mismatch!", while 5678 calls onRecoverySet.
            if ("".equals(firstEntry)) {
                firstEntry = pin;
                setLabel("Re Enter Password");
            } else if (pin.equals(firstEntry)) {
                onRecoverySet(pin, mode);
            } else {
                setLabel("Password Mismatch!");
                firstEntry = "";
            }

        } else {

            // Until the current recovery value matches, every entry is checked against it and the
            // label does not change.
            if (!verified) {
                String savedPassword = Prefs.getString(getApplicationContext(), "recovery", "");
                if (savedPassword.equalsIgnoreCase(pin)) {
                    verified = true;
                    setLabel("Enter New Password");
                }
            } else {

                if ("".equals(firstEntry)) {
                    firstEntry = pin;
                    setLabel("Re Enter Password");
                } else if (pin.equals(firstEntry)) {
                    onRecoverySet(pin, mode);
                } else {
                    setLabel("Password Mismatch!");
                    firstEntry = "";
                }
            }

        }
        clearDots();
    }

    public abstract void onRecoverySet(String pin, String mode);

    @Override
    public void onBackPressed() {
        // The result is set first, because finishing hands the current one to the caller.
        setResult(1);
        super.onBackPressed();
        finish();
    }
}
