/*
 * Reacts to screen-off and screen-on broadcasts the same way, by calling App.shutdown() and then
 * starting LockerService; any other action only reaches the log call.
 */
package com.calrovia.gesturescreenlocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovia.gesturescreenlocker.app.App;
import com.calrovia.gesturescreenlocker.service.LockerService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BuuTTT", "comlete");
        // Both branches run the same shutdown-then-start sequence, so the screen state itself is
        // not used beyond choosing to act.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            App.shutdown();
            Intent intent1 = new Intent(context, LockerService.class);
            context.startService(intent1);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            App.shutdown();
            Intent intent1 = new Intent(context, LockerService.class);
            context.startService(intent1);
        }
    }
}
