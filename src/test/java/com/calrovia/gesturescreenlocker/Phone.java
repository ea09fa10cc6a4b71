package com.calrovia.gesturescreenlocker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.service.LockerService;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.Keypad;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the phone and the user do in the tests: the system's broadcasts and service binding, the
 * camera, touches, taps and handing an activity's result back to its caller.
 */
public final class Phone {
    /** Gestures as a user draws them: an L, the L again by hand, and the L drawn backwards. */
    public static final float[] L = {60, 60, 60, 260, 260, 260};
    /** Never the very same points: the recognizer scores an exact copy as NaN. */
    public static final float[] L_AGAIN = {64, 56, 58, 262, 262, 256};
    public static final float[] BACK = {260, 260, 60, 260, 60, 60};
    public static final float[] BACK_AGAIN = {262, 256, 58, 262, 64, 56};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass while the screen draws its frames, so that animations run to their end. */
    public static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            passTime(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
        idle();
    }

    /** The sticky battery broadcast that every phone keeps. */
    public static void battery(int level, int plugged, int status) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** The phone's cameras, which remember each camera that the app opens. */
    @Implements(Camera.class)
    public static class Cameras extends ShadowCamera {
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    /** Whether the app has given back every camera that it opened. */
    public static boolean camerasReleased() {
        for (Camera camera : Cameras.opened) {
            if (!shadowOf(camera).isReleased()) {
                return false;
            }
        }
        return true;
    }

    /** Starts LockerService for App's bind, as the system does, and hands App its binder. */
    public static LockerService startLocker() {
        Cameras.opened.clear();
        battery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        LockerService service = Robolectric.buildService(LockerService.class).create().get();
        for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app(), LockerService.class), service.onBind(null));
        }
        return service;
    }

    public static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    /** The views that are on the screen above every window. */
    public static List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Application.WINDOW_SERVICE));
        return new ArrayList<>(windowManager.getViews());
    }

    public static <T extends View> T overlay(Class<T> type) {
        for (View view : overlays()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** One finger along the points {x0, y0, x1, y1, ...}, 20 ms apart. */
    public static void swipe(View view, float... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The points of a stroke through the corners {x0, y0, x1, y1, ...}, 10 px apart. */
    public static float[] stroke(float... corners) {
        List<Float> points = new ArrayList<>();
        for (int i = 0; i + 2 < corners.length; i += 2) {
            float dx = corners[i + 2] - corners[i], dy = corners[i + 3] - corners[i + 1];
            int steps = (int) (Math.hypot(dx, dy) / 10);
            for (int step = 0; step < steps; step++) {
                points.add(corners[i] + dx * step / steps);
                points.add(corners[i + 1] + dy * step / steps);
            }
        }
        points.add(corners[corners.length - 2]);
        points.add(corners[corners.length - 1]);
        float[] stroke = new float[points.size()];
        for (int i = 0; i < stroke.length; i++) {
            stroke[i] = points.get(i);
        }
        return stroke;
    }

    /** The gesture library that the app keeps in its private folder. */
    public static GestureLibrary gestures() {
        GestureLibrary library = GestureLibraries.fromFile(app().getDir("Gesture Screen Locker", Context.MODE_PRIVATE) + "/gesture.txt");
        library.load();
        return library;
    }

    /** The gesture of one stroke through the corners. */
    public static Gesture gestureOf(float... corners) {
        float[] points = stroke(corners);
        ArrayList<GesturePoint> gesturePoints = new ArrayList<>();
        for (int i = 0; i < points.length; i += 2) {
            gesturePoints.add(new GesturePoint(points[i], points[i + 1], i * 10));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(gesturePoints));
        return gesture;
    }

    /** Stores a gesture through the corners as the lock's gesture, as the set-up screen does. */
    public static void storeGesture(float... corners) {
        GestureLibrary library = gestures();
        library.addGesture("gesture_main", gestureOf(corners));
        library.save();
        Prefs.putString(app(), "onstart", "gesture");
    }

    /** Draws a gesture through the corners and waits until the overlay has taken it. */
    public static void gesture(View overlay, float... corners) {
        swipe(overlay, stroke(corners));
        passTime(1000);
    }

    /** Touches the pattern's nodes, numbered 1 to 9, in one stroke. */
    public static void pattern(ViewGroup lock9View, int... nodes) {
        float[] points = new float[nodes.length * 2 + 2];
        for (int i = 0; i < nodes.length; i++) {
            View node = lock9View.getChildAt(nodes[i] - 1);
            points[2 * i] = (node.getLeft() + node.getRight()) / 2f;
            points[2 * i + 1] = (node.getTop() + node.getBottom()) / 2f;
        }
        points[points.length - 2] = points[points.length - 4];
        points[points.length - 1] = points[points.length - 3];
        swipe(lock9View, points);
        idle();
    }

    /** Taps the digits on the keypad inside root. */
    public static void pin(View root, String digits) {
        Keypad keypad = root.findViewById(R.id.keypad);
        for (char digit : digits.toCharArray()) {
            int position = digit == '0' ? 10 : digit - '1';
            keypad.getChildAt(position).performClick();
        }
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Launches the activity that from asked for last, with the intent it gave. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the finished activity back to the one that started it. */
    public static void returnTo(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
