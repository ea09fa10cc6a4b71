/*
 * Shows the pattern lock screen. It inflates pattern_lock_view and gives its Lock9View a callback
 * that compares each detected pattern string exactly with the "mainpass" preference. A match calls
 * App.resumeService(). A mismatch takes a front-camera photo if the "selfie" preference is on, and
 * pictureCallback saves it. The master icon sets the "master" preference to true and asks the
 * bound service to show the lock view, which is the reverse of MasterLockView's icon.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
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
import com.calrovia.gesturescreenlocker.app.App;
import com.calrovia.gesturescreenlocker.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class PatternLockView extends FrameLayout {
    /**
     * Set from the inflated layout, and it is the view that receives the pattern callback.
     */
    protected Lock9View lockView;
    TextView headView;
    ImageView masterIcon;
    Context context;
    /**
     * Saves the JPEG in the same hidden ".Intruders" folder, named from the current Date plus
     * "_.jpg". Errors are only logged. The camera is released afterwards.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            try {

                // This is the same folder MasterLockView writes to, so photos from both screens
                // end up together.
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/" + ".Intruders");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, new Date() + "_" + ".jpg");

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.close();
            } catch (Exception e) {
                Log.e("Except", e.getMessage());
            }
            // The release comes after the catch, so it runs whether or not the JPEG was saved.
            camera.release();
        }
    };

    public PatternLockView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PatternLockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PatternLockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /**
     * The layout is inflated before the lookups and listener wiring below, because they depend on
     * its children.
     */
    private void initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        else
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        inflate(context, R.layout.pattern_lock_view, this);


        lockView = new Lock9View(context);
        // The instance found in the inflated layout replaces the one created on the previous line,
        // and it is the one given the callback.
        lockView = (Lock9View) findViewById(R.id.lock_9_view);
        headView = (TextView) findViewById(R.id.starthead);
        masterIcon = (ImageView) findViewById(R.id.master);
        masterIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before showLockView is called on the bound service.
                Prefs.putBoolean(context, "master", true);
                App.boundService.getService().showLockView();
            }
        });
        lockView.setCallBack(new Lock9View.PatternCallback() {
            @Override
            public void onPatternDetected(String password) {

                // The comparison is an exact, case-sensitive string match. A wrong pattern only
                // leads to a photo, with no attempt count kept here.
                if (password.equals(Prefs.getString(context, "mainpass", "")))
                    App.resumeService();
                else if (Prefs.getBoolean(context, "selfie"))
                    takeIntruderPhoto();
            }
        });
    }

    /**
     * Same capture path as the master screen: the last front camera that opened takes one picture
     * through an off-screen SurfaceView. Open failures are swallowed, and with no front camera
     * only a log line is written. The picture callback releases the camera, or this method does
     * when the capture steps fail.
     */
    private void takeIntruderPhoto() {
        Camera camera;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();

        camera = null;

        // Each front-facing camera is opened in turn, and a later success overwrites the earlier
        // one in camera. Any open failure is swallowed silently.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(camIdx);
                } catch (Exception ex) {

                }
            }
        }

        if (camera != null) {
            try {
                // The surface is never shown. Its holder only lets the preview start, which
                // takePicture requires.
                SurfaceView sv = new SurfaceView(context);

                camera.setPreviewDisplay(sv.getHolder());
                camera.startPreview();

                // Unlike MasterLockView, no flag is checked here, so every wrong pattern with
                // "selfie" on starts a capture.
                camera.takePicture(null, null, pictureCallback);

            } catch (Exception e) {
                e.printStackTrace();
                // A failure before takePicture means pictureCallback never runs, so the camera is
                // released here instead.
                camera.release();
            }

        } else
            Log.e("Camera", "null");

    }


}
