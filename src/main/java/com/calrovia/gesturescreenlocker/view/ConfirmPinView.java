/*
 * Builds the PIN keypad overlay from pin_lock_layout and wires up its listeners. Each digit fills
 * the status dots, and a completed entry is compared with the "pin" preference. A mismatch can
 * trigger a front-camera capture whose callback writes the picture to disk. The master icon hands
 * control to the service's lock view instead. The context field is shared by the layout, the
 * preference reads and the callback's folder path.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.app.App;
import com.calrovia.gesturescreenlocker.pinlock.PinInputListener;
import com.calrovia.gesturescreenlocker.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * PIN unlock screen. The stored "pin" resumes the service, a wrong one empties the dots, says it
 * is invalid and can take an intruder photo, and the master icon sets the "master" flag.
 */
public class ConfirmPinView extends FrameLayout {
    Context context;
    private TextView labelView;
    private StatusDots statusDots;

    /**
     * Saves the JPEG in the same hidden ".Intruders" folder as the other lock views, then gives
     * the camera back.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            try {
                // The folder lies under external storage and is named after the app_name string,
                // which is why the tests look under "Gesture Screen Locker".
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.Intruders");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Named from Date.toString of the current time, which has one-second resolution.
                FileOutputStream fos = new FileOutputStream(new File(dir, new Date() + "_.jpg"));
                fos.write(bytes);
                fos.close();
            } catch (Exception e) {
                Log.e("Except", e.getMessage());
            }
            // Reached even when writing fails, because the catch above takes every exception.
            camera.release();
        }
    };

    public ConfirmPinView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Lets the layout extend behind the system bars and hides the status bar, so the keypad
        // can fill the whole screen.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        inflate(context, R.layout.pin_lock_layout, this);

        Keypad keypad = (Keypad) findViewById(R.id.keypad);
        labelView = (TextView) findViewById(R.id.label);
        labelView.setText(context.getString(R.string.message_enter_pin));
        statusDots = (StatusDots) findViewById(R.id.statusDots);

        // Background colour and label size come from the PinLock style, falling back to white and
        // 20 sp; recycle has to come after the reads.
        TypedArray styles = context.obtainStyledAttributes(R.style.PinLock, R.styleable.PinLock);
        findViewById(R.id.pinLockLayout).setBackgroundColor(styles.getColor(R.styleable.PinLock_pinBackgroundColor, Color.WHITE));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, styles.getInt(R.styleable.PinLock_labelTextSize, 20));
        styles.recycle();

        ((ImageView) findViewById(R.id.master)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before showLockView is called, so the flag is already set when the
                // service picks its next view.
                Prefs.putBoolean(context, "master", true);
                App.boundService.getService().showLockView();
            }
        });

        keypad.setPinListener(new PinInputListener() {
            @Override
            public void onDigit(int length) {
                // length is the number of digits typed so far, so typing "25" fills the first two
                // dots.
                statusDots.setFilledCount(length);
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onComplete(String pin) {
                // Dots are cleared on every completed entry, whether right or wrong.
                statusDots.reset();
                // The "pin" preference reads as "" when absent; with "2580" stored, an entry of
                // "2579" takes the else branch.
                if (pin.equals(Prefs.getString(context, "pin", ""))) {
                    labelView.setText(context.getString(R.string.message_enter_pin));
                    App.resumeService();
                } else {
                    labelView.setText(context.getString(R.string.message_invalid_pin));
                    if (Prefs.getBoolean(context, "selfie"))
                        takeIntruderPhoto();
                }
            }
        });
    }

    /**
     * The last front camera that opens takes one picture through an off-screen SurfaceView. The
     * picture callback releases it, or this method does when the capture steps fail.
     */
    private void takeIntruderPhoto() {
        Camera camera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Every camera index is checked, and a failed open only logs, leaving camera as it was.
        for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(camIdx);
                } catch (Exception ex) {
                    Log.e("Camera", ex.getMessage());
                }
            }
        }
        if (camera == null) {
            Log.e("Camera", "null");
            return;
        }
        try {
            // A SurfaceView that is never attached gives the preview a holder; takePicture needs a
            // started preview.
            camera.setPreviewDisplay(new SurfaceView(context).getHolder());
            camera.startPreview();
            camera.takePicture(null, null, pictureCallback);
        } catch (Exception e) {
            e.printStackTrace();
            camera.release();
        }
    }
}
