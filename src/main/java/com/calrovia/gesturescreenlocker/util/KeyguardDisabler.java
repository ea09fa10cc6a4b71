package com.calrovia.gesturescreenlocker.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Holds a keyguard lock that is created on first use. getInstance returns null until init has run.
 */
public class KeyguardDisabler {

    private static KeyguardDisabler instance;
    private Context context;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguard;
    private boolean keyguardActive = true;

    /**
     * Singleton constructor
     *
     * @param context Application context
     */
    private KeyguardDisabler(Context context) {
        this.context = context;
    }

    /**
     * Returns the only instance of KeyguardDisabler
     *
     * @return Singleton instance
     */
    public static KeyguardDisabler getInstance() {
        return instance;
    }

    /**
     * Initializes the class instance
     *
     * @param context Context.
     */
    public static void init(Context context) {
        instance = new KeyguardDisabler(
                context.getApplicationContext());

    }

    /**
     * Disables Keyguard, only the first time it is called
     */
    public void disableKeyguard() {
        // The KeyguardLock is created once and kept, so later calls reuse the same lock object.
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            keyguard = keyguardManager.newKeyguardLock(context.getPackageName());
        }
        // keyguardActive is never set back to true here, so the disable takes effect only once per
        // instance.
        if (keyguardActive) {
            keyguardActive = false;
            keyguard.disableKeyguard();
        }

    }

}
