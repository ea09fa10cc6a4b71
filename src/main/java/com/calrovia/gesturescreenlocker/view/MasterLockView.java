/*
 * Shows the PIN keypad screen for the master password. It inflates pin_lock_layout, turns each
 * Keypad digit into filled StatusDots, and compares a finished PIN, ignoring case, with the
 * "recovery" preference. A match calls App.resumeService(). A mismatch takes a front-camera photo
 * if the "selfie" preference is on, and pictureCallback saves it. Both outcomes reset the dots.
 * The corner icon shows the "onstart" lock type; tapping it clears the "master" preference and
 * asks the bound service to show the lock view.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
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

public class MasterLockView extends FrameLayout {
    /**
     * The Context is kept for preference reads, string resources and the SurfaceView made for
     * camera capture.
     */
    Context context;
    ImageView lockIcon;
    private TextView labelView;
    private StatusDots statusDots;
    private boolean shouldCapture;

    /**
     * Writes the JPEG to a hidden ".Intruders" folder under external storage, inside a folder
     * named after the app. The file name is the Date's text plus "_.jpg". Errors are logged, not
     * rethrown. The camera is released afterwards.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            try {

                File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/" + ".Intruders");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, new Date() + "_" + ".jpg");

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.close();
                shouldCapture = true;
            } catch (Exception e) {
                Log.e("Except", e.getMessage());
            }
            // The release comes after the catch, so it runs whether or not the file write
            // succeeded.
            camera.release();
        }
    };

    public MasterLockView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MasterLockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MasterLockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The steps run in order: system UI flags, inflation, view lookups, then the icon and style
     * setup, which need lockIcon and labelView assigned, and finally the keypad listener.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        else
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // This must come before the lookups below, since they search the inflated children.
        inflate(context, R.layout.pin_lock_layout, this);

        Keypad keypad = (Keypad) findViewById(R.id.keypad);
        labelView = (TextView) findViewById(R.id.label);
        // The label text is replaced in code, so it overrides whatever the layout declares.
        labelView.setText("Enter Master Password");
        statusDots = (StatusDots) findViewById(R.id.statusDots);

        lockIcon = (ImageView) findViewById(R.id.master);
        setupMasterIcon();

        applyStyle();

        keypad.setPinListener(new PinInputListener() {
            @Override
            public void onDigit(int length) {
                // The length is the number of digits entered so far. With a pinLength of 4, a
                // value of 2 rebuilds the row as two filled dots and two empty ones.
                statusDots.setFilledCount(length);
            }

            // Nothing is done here, so no dots are cleared on a delete.
            @Override
            public void onDelete() {

            }

            @Override
            public void onComplete(String pin) {

                // The PIN is compared with the stored "recovery" string using equalsIgnoreCase.
                if (Prefs.getString(context, "recovery", "").equalsIgnoreCase(pin)
                ) {
                    App.resumeService();
                    statusDots.reset();

                } else {

                    if (Prefs.getBoolean(context, "selfie")) {
                        takeIntruderPhoto();
                    }
                    // The dots are reset in both branches so the next attempt starts empty.
                    // Keypad's own digit buffer is cleared separately, by the adapter, once the
                    // PIN is complete.
                    statusDots.reset();

                }
            }
        });
    }

    /**
     * Keeps the last front-facing camera that opened and shoots through an off-screen
     * SurfaceView's holder. With no front camera nothing is captured and only a log line is
     * written. The picture callback releases the camera, or this method does when the capture
     * steps fail.
     */
    private void takeIntruderPhoto() {
        Camera camera;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();


        camera = null;

        // Every camera is checked, and each front-facing one is opened, so with two front cameras
        // the later index is the one kept.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(camIdx);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (camera != null) {
            try {
                // This SurfaceView is never added to a layout. Its holder only gives the preview a
                // target, since takePicture needs the preview to be running first.
                SurfaceView sv = new SurfaceView(context);

                camera.setPreviewDisplay(sv.getHolder());
                camera.startPreview();
                shouldCapture = true;
                if (shouldCapture) {
                    // The shutter and raw callbacks are null, so only the JPEG callback,
                    // pictureCallback, receives data.
                    camera.takePicture(null, null, pictureCallback);
                    shouldCapture = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                camera.release();
            }

        } else {
            Log.e("Camera", "null");
        }

    }

    /**
     * Reads the PinLock style attributes, each with a fallback: a white background and a 20 sp
     * label.
     */
    private void applyStyle() {
        // The attributes are resolved from the PinLock style resource, not from this view's XML
        // attributes.
        TypedArray resolvedVals = context.obtainStyledAttributes(R.style.PinLock, R.styleable.PinLock);
        int bgColor = resolvedVals.getColor(R.styleable.PinLock_pinBackgroundColor, Color.WHITE);

        // The color is applied to the inflated pinLockLayout child, not to this frame.
        findViewById(R.id.pinLockLayout).setBackgroundColor(bgColor);

        int headerTextSize = resolvedVals.getInt(R.styleable.PinLock_headerTextSize, 20);
        int headerTextColor = resolvedVals.getColor(R.styleable.PinLock_headerTextColor, Color.BLACK);

        int labelTextSize = resolvedVals.getInt(R.styleable.PinLock_labelTextSize, 20);
        // The size is read as a plain integer and applied in sp, so a value of 20 means 20 sp.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
        // This is the last read from the array, so recycling it here is after every use.
        resolvedVals.recycle();
    }

    private void setupMasterIcon() {


        // The icon changes only for "pattern", "pin" or "gesture". Any other value leaves the
        // drawable from the layout.
        if (Prefs.getString(context, "onstart", "").equals("pattern"))
            lockIcon.setImageResource(R.drawable.pattern);
        else if (Prefs.getString(context, "onstart", "").equals("pin"))
            lockIcon.setImageResource(R.drawable.master);
        else if (Prefs.getString(context, "onstart", "").equals("gesture"))
            lockIcon.setImageResource(R.drawable.gesture);

        lockIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // PatternLockView's icon sets this same flag to true, so the two icons toggle it
                // in opposite directions before each showLockView call.
                Prefs.putBoolean(context, "master", false);
                App.boundService.getService().showLockView();
            }
        });

    }
}
