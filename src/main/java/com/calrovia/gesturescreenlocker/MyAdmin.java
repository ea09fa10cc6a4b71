/*
 * Receives the device-admin callbacks that the system sends for this app. Enabling or disabling
 * the admin records the state in Prefs under "enabledLock" ("yes" or empty). It then sends an
 * in-process "admin_lock" broadcast whose boolean "lock" extra lets listeners in the app react. It
 * also shows a short toast. The password callbacks only show a toast.
 */
package com.calrovia.gesturescreenlocker;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.calrovia.gesturescreenlocker.util.Prefs;

public class MyAdmin extends DeviceAdminReceiver {

    /**
     * Key names for settings kept next to getAdminPrefs.
     */
    static String passwordQualityKey = "password_quality";
    static String passwordLengthKey = "password_length";
    static String maxFailedPwKey = "max_failed_pw";


    /**
     * Opens a private preferences file (mode 0 is MODE_PRIVATE) named after the
     * DeviceAdminReceiver base class, so it is the same file whichever subclass calls this.
     */
    static SharedPreferences getAdminPrefs(Context ctxt) {

        return (ctxt.getSharedPreferences(DeviceAdminReceiver.class.getName(), 0));
    }


    void showToast(Context ctxt, CharSequence msg) {
        Toast.makeText(ctxt, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context ctxt, Intent intent) {


        // The system shows this text to the user as a warning before the admin is deactivated.
        return ("This is an optional message to warn the user about disabling.");
    }

    @Override
    public void onDisabled(Context ctxt, Intent intent) {
        // An empty string marks the lock as off; onEnabled writes "yes" under the same key.
        Prefs.putString(ctxt,"enabledLock","");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctxt);
        // LocalBroadcastManager delivers only inside this process, so only receivers registered in
        // the app for "admin_lock" get lock=false.
        Intent i = new Intent("admin_lock").putExtra("lock",false);
        manager.sendBroadcast(i);
        showToast(ctxt, "Screen Lock Disabled");
    }

    @Override
    public void onEnabled(Context ctxt, Intent intent) {
        Prefs.putString(ctxt,"enabledLock","yes");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctxt);
        Intent i = new Intent("admin_lock").putExtra("lock",true);
        manager.sendBroadcast(i);
        showToast(ctxt, "Screen Lock Enabled");
    }

    @Override
    public void onPasswordChanged(Context ctxt, Intent intent) {
        showToast(ctxt, "Sample Device Admin: pw changed");
    }

    @Override
    public void onPasswordFailed(Context ctxt, Intent intent) {
        showToast(ctxt, "Sample Device Admin: pw failed");
    }

    @Override
    public void onPasswordSucceeded(Context ctxt, Intent intent) {
        showToast(ctxt, "Sample Device Admin: pw succeeded");
    }


}
