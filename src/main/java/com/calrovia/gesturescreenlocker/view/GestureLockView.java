/*
 * Shows a full-screen lock with the time, date, battery level, charging source and Wi-Fi state,
 * and unlocks when a gesture is drawn. Each finished gesture is matched against the gesture file.
 * A confident match named gesture_main resumes the service through App. Any other gesture, when
 * the selfie preference is on, starts a camera preview and hands the handler to a
 * DelayedMessageTask; the handler later takes a picture, and its callback writes the JPEG to
 * external storage. Front cameras are opened when the view is attached and released when it is
 * detached, so pictures can only be taken in between.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.DelayedMessageTask;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GestureLockView extends FrameLayout {

    private TextView dateView, timeView;
    private ImageView masterView , wifiView, chargeView;
    private GestureLibrary gestureLibrary;
    GestureOverlayView gestureOverlay;
    private String dateText, timeText;
    private Calendar calendar;
    private Locale locale;
    private Intent batteryIntent;
    private TextView batteryView;
    Camera camera = null;
    Context context;
    /**
     * Runs on the thread that built the view. Message 1 takes a picture with the held camera and
     * pictureCallback. Message 2 starts another DelayedMessageTask with this same handler. Any
     * other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The view may have left the screen, and released the camera, meanwhile.
                    if (camera != null)
                        camera.takePicture(null, null, pictureCallback);
                    break;
                case 2:
                    new DelayedMessageTask(context, handler).execute();

            }

        }
    };
    /**
     * Writes the captured JPEG bytes unchanged into a hidden .Intruders folder inside an app_name
     * folder on external storage, creating the folders on first use. The file name is the current
     * Date's toString text followed by _.jpg. Any failure is only logged.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.Intruders");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream file = new FileOutputStream(new File(dir, new Date() + "_.jpg"));
                file.write(data);
                file.close();
            } catch (Exception e) {
                Log.e("Except", e.getMessage());
            }
        }
    };
    /**
     * Decides what each finished gesture does: unlock, photo attempt or nothing.
     */
    private GestureOverlayView.OnGesturePerformedListener gesturePerformedListener
            = new GestureOverlayView.OnGesturePerformedListener() {
        @Override
        public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture) {
            try {
                // Only gestures stored in this gesture.txt, in the private app directory named
                // after app_name, can ever be recognised. Loaded on every gesture, so gestures
                // saved to the file after this view was built are still recognised, and into a
                // fresh library, because reloading one keeps every gesture that it loaded before
                // in its recogniser.
                gestureLibrary = GestureLibraries.fromFile(context.getDir(context.getString(R.string.app_name), Context.MODE_PRIVATE).getPath() + "/gesture.txt");
                gestureLibrary.load();
                ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
                Log.e("AVECHHE", "ama");
                // An empty result means nothing matched, so the library is loaded again and the
                // gesture is otherwise ignored.
                if (predictions.size() > 0) {
                    Log.e("pred", predictions.size() + " ");
                    // The first prediction is the best one, because recognize returns predictions
                    // sorted by score, highest first. It counts only when its score is above 1.0;
                    // a score of 0.8, for example, is handled like an unknown gesture.
                    Prediction prediction = predictions.get(0);
                    if (prediction.score > 1.0) {
                        Log.e("pred", prediction.name);
                        // The name is compared ignoring case, so GESTURE_MAIN matches as well.
                        if (prediction.name.equalsIgnoreCase("gesture_main")) {

                            App.resumeService();

                        } else {
                            // A confident match to any other stored gesture counts as a failed
                            // unlock, so with the selfie preference on a photo is attempted.
                            if (Prefs.getBoolean(context, "selfie"))
                                startCamera();
                        }
                    } else {
                        if (Prefs.getBoolean(context, "selfie"))
                            startCamera();
                    }
                } else {
                    gestureLibrary.load();
                }
            }catch (Exception e){gestureLibrary.load();}
        }
    };


    /**
     * All three constructors keep the context, which the listeners and helpers below use, and then
     * build the view the same way.
     */
    public GestureLockView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GestureLockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    public GestureLockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    /**
     * Builds the lock once: system bars, inflated layout, gesture overlay, status icons, clock and
     * battery. The layout must be inflated into this view first, because every findViewById below
     * searches it.
     */
    private void initView() {
        // Lollipop and newer lay content out under hidden navigation with stable insets, with the
        // status bar hidden and dimmed. Older versions hide both bars and use sticky immersive
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    SYSTEM_UI_FLAG_FULLSCREEN |
                    SYSTEM_UI_FLAG_LOW_PROFILE
            );
        else
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN |
            SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        inflate(context, R.layout.activity_lock_gesture, this);


        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestureView);
        // The stroke colour comes from the ges_color preference.
        gestureOverlay.setGestureColor(Prefs.getInt(context, "ges_color"));
        gestureOverlay.addOnGesturePerformedListener(gesturePerformedListener);
        gestureOverlay.setGestureStrokeAngleThreshold(90.0f);

        timeView = (TextView) findViewById(R.id.time);
        dateView = (TextView) findViewById(R.id.date);
        batteryView = (TextView) findViewById(R.id.batteryLevel);
        chargeView = (ImageView) findViewById(R.id.charge_cable);

        wifiView = (ImageView) findViewById(R.id.wifi);

        // Full alpha (255) when wifi is connected, dimmed to 70 otherwise, and on a phone without
        // Wi-Fi.
        NetworkInfo wifi = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected())
            wifiView.setImageAlpha(255);
        else
            wifiView.setImageAlpha(70);
        masterView = (ImageView) findViewById(R.id.master);

        // Tapping the master icon hands control to the bound service; see onMasterClick.
        masterView.setOnClickListener(onMasterClick());

        // Both clock formats use this locale.
        locale = getResources().getConfiguration().locale;
        updateClock();
        getBatteryInfo();
    }

    /**
     * The front camera is held only while this lock is on the screen, so the other lock views
     * and other apps can open it meanwhile.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Checks every camera and opens each front-facing one it finds, keeping the last one opened in
     * camera until onDetachedFromWindow. When there is no front camera, or opening fails because
     * another process holds it, camera stays null and startCamera only logs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e("RUNTIME", e.getMessage());
                }
            }
        }
    }

    /**
     * Starts a preview on a SurfaceView that is never added to the layout, then starts a
     * DelayedMessageTask with the handler. The picture itself is taken later, when the handler
     * receives message 1. With no camera held, it only logs.
     */
    private void startCamera() {
        if (camera != null) {
            try {
                SurfaceView surfaceView = new SurfaceView(context);
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
                new DelayedMessageTask(context, handler).execute();
            } catch (Exception e) {
                Log.e("Exceptop", e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs whether or not the preview started.
                camera.lock();
            }
        } else Log.e("Camera", "null");

    }


    /**
     * Formats the current moment in the device locale. h:mm gives a 12-hour time without am/pm,
     * for example 3:07. EEEE MMMM d gives full weekday and month names, for example Monday March
     * 4. This class calls it only from initView, so the text shows the moment the view was built.
     */
    private void updateClock() {
        calendar = Calendar.getInstance();
        timeText = new SimpleDateFormat("h:mm", locale).format(calendar.getTime());
        timeView.setText(timeText);

        dateText = new SimpleDateFormat("EEEE MMMM d", locale).format(calendar.getTime());
        dateView.setText(dateText);
    }

    /**
     * The master preference is set to true before the service held in App.boundService is asked to
     * show its lock view.
     */
    private View.OnClickListener onMasterClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putBoolean(context, "master", true);
                App.boundService.getService().showLockView();
            }
        };
    }


    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. Nothing needs unregistering, and the values are a one-off snapshot.
     */
    private void getBatteryInfo() {
        boolean isCharging, isUsb, isAc;

        batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The percentage is level over scale times 100, cut to an int: level 45 with scale 50
        // shows 90%.
        batteryView.setText(((int) ((level / (float) scale) * 100)) + "%");

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        int plugState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        isUsb = plugState == BatteryManager.BATTERY_PLUGGED_USB;
        isAc = plugState == BatteryManager.BATTERY_PLUGGED_AC;

        // A plugged source outranks the status. USB comes first, then AC, then a charging status
        // from any other source, and the plain battery icon when none of these applies.
        if (isUsb) chargeView.setImageResource(R.drawable.usb);
        else if (isAc) chargeView.setImageResource(R.drawable.ac_power);
        else if (isCharging) chargeView.setImageResource(R.drawable.charging);
        else chargeView.setImageResource(R.drawable.battery);
    }

}
