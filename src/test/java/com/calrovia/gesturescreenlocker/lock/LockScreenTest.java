/*
 * Drives LockerService and its overlay windows as a phone and a user would. Screen broadcasts pick
 * the lock view from the "onstart" and "master" preferences. Each view must refuse a wrong input,
 * stay up, and with "selfie" set save one intruder photo and release the camera, then unlock with
 * the right input. Every test starts from the credentials set in locks, and Cameras records each
 * opened camera for camerasReleased. Further tests cover the plain lock's clock, battery and wifi,
 * calls hiding the lock, and the service rescheduling itself when its task is removed.
 */
package com.calrovia.gesturescreenlocker.lock;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.activity.ShowIntruders;
import com.calrovia.gesturescreenlocker.service.LockerService;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.ConfirmPinView;
import com.calrovia.gesturescreenlocker.view.GestureLockView;
import com.calrovia.gesturescreenlocker.view.Keypad;
import com.calrovia.gesturescreenlocker.view.LockScreenView;
import com.calrovia.gesturescreenlocker.view.MasterLockView;
import com.calrovia.gesturescreenlocker.view.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Installs Phone.Cameras as Camera's shadow, so every Camera.open made by the app is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cameras.class)
public class LockScreenTest {

    @Before
    public void locks() {
        // recovery is what the master view accepts ("1234" unlocks it), mainpass is the pattern as
        // node digits (nodes 1, 2, 3, 6 unlock it), and pin is the PIN.
        Prefs.putString(app(), "recovery", "1234");
        Prefs.putString(app(), "mainpass", "1236");
        Prefs.putString(app(), "pin", "2580");
        storeGesture(L);
        // Reset after storeGesture, which sets onstart to "gesture", so each test chooses its own
        // mode.
        Prefs.putString(app(), "onstart", "");
    }

    static File[] intruders() {
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Gesture Screen Locker/.Intruders").listFiles();
        // listFiles returns null while the folder does not exist yet, which counts as no photos.
        return files == null ? new File[0] : files;
    }

    static void screenOff(String mode) {
        Prefs.putString(app(), "onstart", mode);
        // Stored before the broadcast, so the lock that screen-off raises is the one for this
        // mode.
        broadcast(Intent.ACTION_SCREEN_OFF);
    }

    static void fling(View view) {
        // A 200 px horizontal drag in three points 20 ms apart, so 200 px in 40 ms, about 5000 px
        // per second.
        swipe(view, 20, 200, 120, 200, 220, 200);
        idle();
    }

    @Test
    public void screenOffShowsTheLockOfTheMode() {
        startLocker();
        String[] modes = {"", "gesture", "pattern", "pin"};
        Class<?>[] views = {LockScreenView.class, GestureLockView.class, PatternLockView.class, ConfirmPinView.class};
        for (int i = 0; i < modes.length; i++) {
            screenOff(modes[i]);
            // Each screen-off replaces the previous lock, so exactly one overlay is up after every
            // mode.
            assertEquals(1, overlays().size());
            assertTrue(views[i].isInstance(overlays().get(0)));
        }
        // The master flag outranks the mode: screen-on then shows the master view although onstart
        // still holds "pin".
        Prefs.putBoolean(app(), "master", true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(overlays().get(0) instanceof MasterLockView);
        assertEquals(LockerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    static void awaitPhoto() throws InterruptedException {
        // The photo is written from the camera callback, so this polls up to 50 times every 50 ms
        // (2.5 s at most), running the main looper between tries.
        for (int i = 0; i < 50 && intruders().length == 0; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void gestureOverlayUnlocksAndPhotographsAWrongGesture() throws Exception {
        startLocker();
        Prefs.putBoolean(app(), "selfie", true);
        screenOff("gesture");
        View pad = overlay(GestureLockView.class).findViewById(R.id.gestureView);
        // The reversed stroke is refused; L_AGAIN rather than L unlocks below, because the
        // recognizer scores an identical copy as NaN.
        gesture(pad, BACK);
        awaitPhoto();
        assertEquals(1, intruders().length);
        assertNotNull(overlay(GestureLockView.class));
        gesture(pad, L_AGAIN);
        assertTrue(overlays().isEmpty());
        assertTrue(camerasReleased());
    }

    @Test
    public void patternOverlayUnlocksWithMainpassAndShowsColourAndBackgrounds() throws Exception {
        Prefs.putInt(app(), "patt_color", Color.GREEN);
        // Copies a bundled drawable to a file and names it in "first"; the asserts below expect it
        // behind the first node only.
        File image = new File(app().getFilesDir(), "first.jpg");
        try (java.io.InputStream in = app().getResources().openRawResource(R.drawable.trap)) {
            java.nio.file.Files.copy(in, image.toPath());
        }
        Prefs.putString(app(), "first", image.getPath());
        startLocker();
        Prefs.putBoolean(app(), "selfie", true);
        screenOff("pattern");
        ViewGroup grid = overlay(PatternLockView.class).findViewById(R.id.lock_9_view);
        assertTrue(grid.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertFalse(grid.getChildAt(1).getBackground() instanceof BitmapDrawable);

        View node = grid.getChildAt(4);
        // Pressing near the centre node starts a line, so the overridden drawLine can record the
        // paint colour that comes from "patt_color".
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, node.getLeft() + 5, node.getTop() + 5, 0));
        final List<Integer> lineColours = new ArrayList<>();
        grid.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lineColours.add(paint.getColor());
            }
        });
        assertEquals(Color.GREEN, (int) lineColours.get(0));
        // Lifting the finger ends this one-node touch before the full patterns are traced.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, node.getLeft() + 5, node.getTop() + 5, 0));

        // Nodes 7-8-9-6 give the wrong digits, while 1-2-3-6 matches mainpass "1236". Here the
        // photo is already on disk when pattern returns, with no polling as in the gesture test.
        pattern(grid, 7, 8, 9, 6);
        assertEquals(1, intruders().length);
        assertTrue(camerasReleased());
        assertNotNull(overlay(PatternLockView.class));
        pattern(grid, 1, 2, 3, 6);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void pinOverlayChecksTheStoredPin() throws Exception {
        startLocker();
        Prefs.putBoolean(app(), "selfie", true);
        screenOff("pin");
        ConfirmPinView view = overlay(ConfirmPinView.class);
        assertEquals("Enter Pin", text(view, R.id.label));
        // Two digits fill dots 0 and 1; "79" then completes "2579", which fails, so the dots are
        // emptied and the label changes.
        pin(view, "25");
        ViewGroup dots = view.findViewById(R.id.statusDots);
        assertEquals(R.drawable.dot_filled, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        pin(view, "79");
        assertEquals("Invalid Pin", text(view, R.id.label));
        assertEquals(R.drawable.dot_empty, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(1, intruders().length);
        assertTrue(camerasReleased());
        assertNotNull(overlay(ConfirmPinView.class));
        Keypad keypad = view.findViewById(R.id.keypad);
        assertEquals(View.VISIBLE, keypad.getAdapter().getView(0, keypad.getChildAt(9), keypad).getVisibility());
        pin(view, "2580");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void masterIconLeadsToTheMasterPassword() throws Exception {
        startLocker();
        Class<?>[] views = {GestureLockView.class, PatternLockView.class, ConfirmPinView.class};
        String[] modes = {"gesture", "pattern", "pin"};
        for (int i = 0; i < modes.length; i++) {
            screenOff(modes[i]);
            // Each protected lock has a master icon. A second tap on the master view's own icon
            // must clear the flag and bring back the lock of the current mode.
            overlays().get(0).findViewById(R.id.master).performClick();
            idle();
            assertTrue(Prefs.getBoolean(app(), "master"));
            MasterLockView master = overlay(MasterLockView.class);
            assertEquals(1, overlays().size());
            assertEquals("Enter Master Password", text(master, R.id.label));
            master.findViewById(R.id.master).performClick();
            idle();
            assertFalse(Prefs.getBoolean(app(), "master"));
            assertTrue(views[i].isInstance(overlays().get(0)));
        }
        // After the loop the pin lock is up again, so this tap reaches the master view from
        // ConfirmPinView.
        Prefs.putBoolean(app(), "selfie", true);
        overlays().get(0).findViewById(R.id.master).performClick();
        MasterLockView master = overlay(MasterLockView.class);
        // "4321" differs from recovery and is photographed; "1234" then unlocks.
        pin(master, "4321");
        assertEquals(1, intruders().length);
        assertTrue(camerasReleased());
        assertNotNull(overlay(MasterLockView.class));
        pin(master, "1234");
        assertTrue(overlays().isEmpty());

        // ShowIntruders must list exactly the one photo taken above.
        ShowIntruders list = Robolectric.buildActivity(ShowIntruders.class).setup().get();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.saved_ll)).getAdapter().getItemCount());
    }

    @Test
    public void plainLockShowsClockBatteryWifiAndFlingUnlocks() {
        startLocker();
        screenOff("");
        LockScreenView view = overlay(LockScreenView.class);
        Date now = new Date();
        // The time is shown as h:mm, and the date as weekday, month and day in the default locale.
        assertEquals(new SimpleDateFormat("h:mm", Locale.getDefault()).format(now), text(view, R.id.time));
        assertEquals(new SimpleDateFormat("EEEE MMMM d", Locale.getDefault()).format(now), text(view, R.id.date));
        // 45% comes from the battery broadcast that startLocker sends: level 45 on a scale of 100.
        assertEquals("45%", text(view, R.id.batteryLevel));
        // With no wifi connection, the icon is dimmed to alpha 70 out of 255.
        assertEquals(70, ((ImageView) view.findViewById(R.id.wifi)).getImageAlpha());
        // A lone ACTION_DOWN must not unlock; only the fling removes the overlay.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertNotNull(overlay(LockScreenView.class));
        fling(view);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void chargeIconAndWifiFollowThePhone() {
        // Each row is {plugged, status, expected icon}. USB or AC plugs pick their own icons,
        // wireless with a charging status shows charging, and unplugged shows the plain battery.
        int[][] states = {{BatteryManager.BATTERY_PLUGGED_USB, 0, R.drawable.usb},
                {BatteryManager.BATTERY_PLUGGED_AC, 0, R.drawable.ac_power},
                {BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_CHARGING, R.drawable.charging},
                {0, BatteryManager.BATTERY_STATUS_DISCHARGING, R.drawable.battery}};
        for (int[] state : states) {
            battery(80, state[0], state[1]);
            // A new view is built for each state so that it picks up the sticky broadcast just
            // sent.
            LockScreenView view = new LockScreenView(app());
            assertEquals("80%", text(view, R.id.batteryLevel));
            ImageView charge = view.findViewById(R.id.charge_cable);
            assertEquals(state[2], shadowOf(charge.getDrawable()).getCreatedFromResId());
        }
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(255, ((ImageView) new LockScreenView(app()).findViewById(R.id.wifi)).getImageAlpha());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(70, ((ImageView) new LockScreenView(app()).findViewById(R.id.wifi)).getImageAlpha());
        // GestureLockView dims the wifi icon by the same rule.
        assertEquals(70, ((ImageView) new GestureLockView(app()).findViewById(R.id.wifi)).getImageAlpha());
    }

    @Test
    public void ringingHidesTheLockAndIdleShowsItAgain() {
        startLocker();
        screenOff("pin");
        // Unlocking first checks that a ringing call with no lock up leaves the screen empty.
        pin(overlay(ConfirmPinView.class), "2580");
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(overlays().isEmpty());
        screenOff("pin");
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(overlays().isEmpty());
        // Going idle after the call brings back the lock that the ringing hid, still the pin one.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertNotNull(overlay(ConfirmPinView.class));
    }

    @Test
    public void againAndAgainInEveryMode() {
        startLocker();
        // "master" is not an onstart mode: it sets the master flag and locks in pin mode, so the
        // master view should come up.
        for (String mode : new String[]{"", "pin", "pattern", "gesture", "master"}) {
            Prefs.putBoolean(app(), "master", mode.equals("master"));
            // Two rounds per mode check that a lock can be raised again after it has been
            // unlocked.
            for (int round = 0; round < 2; round++) {
                screenOff(mode.equals("master") ? "pin" : mode);
                broadcast(Intent.ACTION_SCREEN_ON);
                assertEquals(1, overlays().size());
                View lock = overlays().get(0);
                if (lock instanceof LockScreenView) {
                    fling(lock);
                } else if (lock instanceof MasterLockView) {
                    pin(lock, "1234");
                } else if (lock instanceof ConfirmPinView) {
                    pin(lock, "2580");
                } else if (lock instanceof PatternLockView) {
                    pattern(lock.findViewById(R.id.lock_9_view), 1, 2, 3, 6);
                } else {
                    gesture(lock.findViewById(R.id.gestureView), L_AGAIN);
                }
                // The mode is passed as the message, so a failure names the mode that left an
                // overlay up.
                assertTrue(mode, overlays().isEmpty());
            }
        }
    }

    @Test
    public void swipingTheTaskAwayRestartsTheServiceASecondLater() {
        LockerService service = startLocker();
        long now = SystemClock.elapsedRealtime();
        // Time is read before onTaskRemoved and Robolectric's clock does not move in between, so
        // the alarm must be exactly 1000 ms after it.
        service.onTaskRemoved(new Intent());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Application.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(now + 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent must start a service, namely LockerService again.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(LockerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
