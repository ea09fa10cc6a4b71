/*
 * Keeps a full-screen lock overlay attached to the window manager and swaps which lock view fills
 * it. onCreate builds the layout params and five candidate views and registers two receivers: the
 * phone-state receiver hides the overlay when a call rings and shows it again when the phone goes
 * idle, while BootReceiver starts this service on screen changes. showLockView and hideLockView
 * pick the view from the same preferences, the "master" flag first and then the "onstart" string,
 * and share mCurrentView as the record of what is attached. onDestroy unregisters both receivers,
 * and START_STICKY plus onTaskRemoved bring the service back after it stops.
 */
package com.calrovia.gesturescreenlocker.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.receiver.BootReceiver;
import com.calrovia.gesturescreenlocker.view.ConfirmPinView;
import com.calrovia.gesturescreenlocker.view.GestureLockView;
import com.calrovia.gesturescreenlocker.view.LockScreenView;
import com.calrovia.gesturescreenlocker.view.MasterLockView;
import com.calrovia.gesturescreenlocker.view.PatternLockView;

public class LockerService extends Service {

    /**
     * Phone-state receiver, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    private WindowManager mWindowManager;

    private LockScreenView mLockScreenView;
    private PatternLockView patternLockView;
    private MasterLockView masterLockView;
    private ConfirmPinView confirmPinView;
    private GestureLockView gestureLockView;
    private BootReceiver bootReceiver;

    /**
     * The view currently added to mWindowManager, or null when none is; showLockView removes it
     * before adding the next one.
     */
    private View mCurrentView;
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * While true, showLockView skips the master, pattern, pin and gesture branches, though the
     * default branch does not check it; hideLockView sets it back to false.
     */
    private boolean isDialogShowing;

    /**
     * Returned by onBind for every client, which reaches this instance through getService.
     */
    Binder mBinder = new LockerBinder();

    /**
     * Priority works as follows: "master" true wins; otherwise "onstart", read with "" as default,
     * selects pattern, pin or gesture, and any other or missing value falls to mLockScreenView.
     * Example: master false and onstart "pin" removes the attached view and adds confirmPinView
     * with the shared layout params.
     */
    public void showLockView() {
        if (Prefs.getBoolean(getApplicationContext(), "master")) {
            if (null != mWindowManager && null != masterLockView && !isDialogShowing) {
                // Removing the attached view first keeps a single overlay, and avoids adding a
                // view that is still attached, which WindowManager rejects with an exception.
                if (null != mCurrentView) {
                    mWindowManager.removeView(mCurrentView);
                }
                mCurrentView = null;

                mWindowManager.addView(masterLockView, mWindowLayoutParams);
                mCurrentView = masterLockView;
            }
        } else if (Prefs.getString(getApplicationContext(), "onstart", "").equals("pattern")) {
            if (null != mWindowManager && null != patternLockView && !isDialogShowing) {
                if (null != mCurrentView) {
                    mWindowManager.removeView(mCurrentView);
                }
                mCurrentView = null;

                mWindowManager.addView(patternLockView, mWindowLayoutParams);
                mCurrentView = patternLockView;
            }
        } else if (Prefs.getString(getApplicationContext(), "onstart", "").equals("pin")) {
            if (null != mWindowManager && null != confirmPinView && !isDialogShowing) {
                if (null != mCurrentView) {
                    mWindowManager.removeView(mCurrentView);
                }
                mCurrentView = null;

                mWindowManager.addView(confirmPinView, mWindowLayoutParams);
                mCurrentView = confirmPinView;
            }
        } else if (Prefs.getString(getApplicationContext(), "onstart", "").equals("gesture")) {
            if (null != mWindowManager && null != gestureLockView && !isDialogShowing) {
                if (null != mCurrentView) {
                    mWindowManager.removeView(mCurrentView);
                }
                mCurrentView = null;

                mWindowManager.addView(gestureLockView, mWindowLayoutParams);
                mCurrentView = gestureLockView;
            }
        } else {
            // Unlike the branches above, this one runs regardless of isDialogShowing.
            if (null != mWindowManager && null != mLockScreenView) {
                if (null != mCurrentView) {
                    mWindowManager.removeView(mCurrentView);
                }
                mWindowManager.addView(mLockScreenView, mWindowLayoutParams);
                mCurrentView = mLockScreenView;
            }
        }
    }

    /**
     * Picks the view from the same preferences as showLockView, so it removes the intended view
     * only if those preferences are unchanged since it was shown. Does nothing while no lock view
     * is shown.
     */
    public void hideLockView() {
        if (null == mCurrentView) {
            return;
        }
        if (Prefs.getBoolean(getApplicationContext(), "master")) {
            if (null != mWindowManager && null != masterLockView) {
                mWindowManager.removeView(masterLockView);
                // Clearing the flag lets the next showLockView use the preference-selected
                // branches again.
                isDialogShowing = false;
            }
        } else if (Prefs.getString(getApplicationContext(), "onstart", "").equals("pattern")) {
            if (null != mWindowManager && null != patternLockView) {
                mWindowManager.removeView(patternLockView);
                isDialogShowing = false;
            }
        } else if (Prefs.getString(getApplicationContext(), "onstart", "").equals("pin")) {
            if (null != mWindowManager && null != confirmPinView) {
                mWindowManager.removeView(confirmPinView);
                isDialogShowing = false;
            }
        } else if (Prefs.getString(getApplicationContext(), "onstart", "").equals("gesture")) {
            if (null != mWindowManager && null != gestureLockView) {
                mWindowManager.removeView(gestureLockView);
                isDialogShowing = false;
            }
        } else {
            if (null != mWindowManager && null != mLockScreenView) {
                mWindowManager.removeView(mLockScreenView);
                isDialogShowing = false;
            }
        }
        // The removed view is no longer attached, so the next showLockView must not remove it.
        mCurrentView = null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both branches fill the screen. From Lollipop on the overlay is a TYPE_TOAST window with a
        // translucent format; earlier releases use TYPE_SYSTEM_ERROR with RGBA_8888.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindowLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        } else {
            mWindowLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.RGBA_8888);
        }

        // show and hide silently do nothing while this is null, so it must be set before either is
        // called.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Each view is built once per service instance, with the service as context, and reused
        // across every show and hide.
        mLockScreenView = new LockScreenView(this);

        gestureLockView = new GestureLockView(this);
        confirmPinView = new ConfirmPinView(this);
        patternLockView = new PatternLockView(this);
        masterLockView = new MasterLockView(this);
        mReceiver = new PhoneStateReceiver();
        bootReceiver = new BootReceiver();

        // Ringing and idle phone states drive hideLockView and showLockView through
        // PhoneStateReceiver.
        IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mReceiver, phoneStateFilter);
        // BootReceiver only acts on SCREEN_OFF and SCREEN_ON; the boot actions listed here reach
        // its onReceive but match neither branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction("android.intent.action.LOCKED_BOOT_COMPLETED");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addCategory("android.intent.category.HOME");
        registerReceiver(bootReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the two registerReceiver calls in onCreate; both receivers must still be
        // registered when this runs.
        unregisterReceiver(mReceiver);
        unregisterReceiver(bootReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(this, this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(this, 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * RINGING hides the overlay and IDLE shows it again; OFFHOOK matches neither branch, so during
     * an answered call the overlay stays hidden until the phone returns to idle.
     */
    class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                hideLockView();
            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                showLockView();
            }
        }
    }

    /**
     * getService hands out the outer instance, so a client bound in the same process can call
     * showLockView and hideLockView directly.
     */
    public class LockerBinder extends Binder {

        public LockerService getService() {
            return LockerService.this;
        }
    }
}
