/*
 * Records, checks or removes a gesture kept in a GestureLibrary file in the app's private folder,
 * depending on the intent's "task" extra. The entry "gesture_main" holds the current gesture and
 * "gesture_temp" a first drawing awaiting confirmation. Enabling takes a first drawing, accepted
 * by Next or two seconds after the last stroke, then reloads the layout and asks for it again. The
 * redraw is stored as the main gesture when it matches. Change first requires the current gesture,
 * and disable deletes it once drawn. Each success sets or clears "onstart" and finishes with a
 * RESULT_OK extra.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SetGesture extends Activity {
    private int gestureStep;
    private boolean gestureInProgress;
    private GestureLibrary gestureLibrary;
    private GestureOverlayView gestureOverlay;
    private ImageButton nextButton;
    private TextView tipView;
    private String taskMode;
    /**
     * Latest gesture on the overlay, refreshed on every stroke movement; the Next button and the
     * delayed step save it as the temporary entry.
     */
    private Gesture lastGesture;
    private String gestureName;
    // Holds the pending redraw step, so a new stroke, Next or leaving the screen cancels it.
    private final Handler handler = new Handler();

    /**
     * Checks a drawing against the stored main gesture in change and disable modes. recognize
     * returns predictions best first, so only the top one counts; it must score above 1.0 and be
     * named "gesture_main". In disable mode a match deletes the gesture, empties the file, clears
     * "onstart" and finishes. In change mode it clears "onstart" and moves on to recording a new
     * gesture. A miss in change mode reinstalls the check, while a miss in disable mode does
     * nothing. With no stored gestures the list is empty and nothing happens.
     */
    private GestureOverlayView.OnGesturePerformedListener firstDrawListener = new GestureOverlayView.OnGesturePerformedListener() {
        @Override
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            Log.e("SetGesture","AVECHE");
            ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);

                // checking prediction
                if (prediction.score > 1.0 && prediction.name.equalsIgnoreCase("gesture_main")) {
                    if (taskMode.equalsIgnoreCase("disable")) {
                        gestureLibrary.removeEntry("gesture_main");
                        gestureLibrary.save();

                        // Writing an empty array truncates the gesture file, so after the save
                        // above nothing at all stays in it.
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
                            fOut.write("".getBytes());
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Prefs.putString(SetGesture.this, "onstart", "");

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("disable", "yes");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else if (taskMode.equalsIgnoreCase("change")) {
                        // "onstart" stays empty unless the new gesture is later saved, while the
                        // old gesture remains in the library until then. taskMode stays "change",
                        // so the later confirmation reports "change".
                        gestureStep = 1;
                        Prefs.putString(SetGesture.this, "onstart", "");
                        showTip("Draw To Enable");
                    }
                } else {
                    if (taskMode.equalsIgnoreCase("change")) {
                        setupChangeMode();
                    }
                }
            }
        }
    };
    /**
     * Confirms the second drawing. The top prediction must score above 1.0 and be the temporary
     * entry, so in change mode the redraw must resemble the first drawing more than the old main
     * gesture. On a match the file is truncated, both entries are removed and saved, and this
     * second drawing becomes "gesture_main". Only when that last save succeeds is "onstart" set to
     * "gesture" and the activity finished; otherwise, and on any miss, the screen stays for
     * another try.
     */
    private GestureOverlayView.OnGesturePerformedListener drawAgainListener = new GestureOverlayView.OnGesturePerformedListener() {
        @Override
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            Log.e("SetGesture","AVECHE");
            ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);

                // checking prediction
                if (prediction.score > 1.0) {

                    Log.e("pred", prediction.name);
                    // Enable reports "enable"; any other task that reaches this point, "change"
                    // included, takes the branch below and reports "change".
                    if (taskMode.equalsIgnoreCase("enable")) {
                        if (prediction.name.equalsIgnoreCase("gesture_temp")) {
                            FileOutputStream fOut = null;
                            try {
                                fOut = new FileOutputStream(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
                                fOut.write("".getBytes());
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Removing before adding keeps a single sample under each name; the
                            // first save writes the file without them.
                            gestureLibrary.removeEntry("gesture_temp");
                            gestureLibrary.removeEntry("gesture_main");
                            gestureLibrary.save();
                            gestureLibrary.addGesture("gesture_main", gesture);
                            if (gestureLibrary.save()) {
                                Prefs.putString(SetGesture.this,"onstart","gesture");

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("enable", "yes");
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        }
                    } else {
                        if (prediction.name.equalsIgnoreCase("gesture_temp")) {
                            FileOutputStream fOut = null;
                            try {
                                fOut = new FileOutputStream(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
                                fOut.write("".getBytes());
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            gestureLibrary.removeEntry("gesture_temp");
                            gestureLibrary.removeEntry("gesture_main");
                            gestureLibrary.save();
                            gestureLibrary.addGesture("gesture_main", gesture);
                            if (gestureLibrary.save()) {
                                Prefs.putString(SetGesture.this,"onstart","gesture");

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("change", "yes");
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Watches raw strokes while the first drawing is made, so a drawing of several strokes is
     * taken as one.
     */
    private GestureOverlayView.OnGestureListener gestureListener = new GestureOverlayView.OnGestureListener() {

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            // Waits 2000 ms after a stroke ends, and a new stroke starting in that time cancels
            // the wait through onGestureStarted. For example, if another stroke starts one second
            // after the first ends, the drawing stays open. It is saved as "gesture_temp", and the
            // redraw screen shown, only two seconds after the last stroke.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The old temporary entry goes first, so the library holds only the latest
                    // first drawing.
                    gestureLibrary.removeEntry("gesture_temp");
                    gestureLibrary.save();
                    gestureLibrary.addGesture("gesture_temp", lastGesture);
                    if (gestureLibrary.save()) {
                        nextButton.setVisibility(View.GONE);
                        setupRedrawMode();
                        gestureStep++;
                    }
                }
            }, 2000);
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            // Taken on every movement, so lastGesture is current when the stroke ends.
            lastGesture = overlay.getGesture();
        }

        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            // Cancels the pending save from the previous stroke so the drawing continues.
            handler.removeCallbacksAndMessages(null);
            gestureInProgress = true;
        }
    };

    /**
     * Starts change mode. It sets the tip, opens and loads the library from the file and installs
     * firstDrawListener. The stroke listeners are removed, so strokes here do not trigger the
     * delayed save.
     */
    private void setupChangeMode() {
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures);
        gestureOverlay.removeAllOnGestureListeners();
        gestureOverlay.setGestureColor(Prefs.getInt(getApplicationContext(), "ges_color"));
        tipView = (TextView) findViewById(R.id.tip);
        tipView.setText("Draw Gesture To Change");
        nextButton = (ImageButton) findViewById(R.id.next);
        gestureLibrary = GestureLibraries.fromFile(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
        // A wrong current gesture comes back here: the check is registered once, not once more.
        gestureOverlay.removeOnGesturePerformedListener(this.firstDrawListener);
        gestureOverlay.addOnGesturePerformedListener(this.firstDrawListener);
        gestureOverlay.setGestureStrokeAngleThreshold(90);
        gestureLibrary.load();
    }

    /**
     * Switches the current layout to recording a first drawing: the stroke listener drives the
     * delayed save, and Next saves at once. It reuses the gestureLibrary already loaded by
     * onCreate or setupChangeMode.
     */
    private void showTip(String tip) {
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures);
        gestureOverlay.removeAllOnGestureListeners();
        // In change mode the check of the old gesture is done, so it must not see the new one.
        gestureOverlay.removeAllOnGesturePerformedListeners();
        gestureOverlay.setGestureColor(Prefs.getInt(getApplicationContext(), "ges_color"));
        tipView = (TextView) findViewById(R.id.tip);
        tipView.setText(tip);
        nextButton = (ImageButton) findViewById(R.id.next);
        gestureOverlay.addOnGestureListener(this.gestureListener);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing drawn yet there is no gesture to keep.
                if (lastGesture == null)
                    return;
                handler.removeCallbacksAndMessages(null);
                // Saves immediately instead of after the two-second delay, which was cancelled
                // above so the same drawing is not saved twice.
                gestureLibrary.addGesture("gesture_temp", lastGesture);
                if (gestureLibrary.save()) {
                    nextButton.setVisibility(View.GONE);
                    setupRedrawMode();
                    gestureStep++;
                }
            }
        });
    }

    /**
     * Same setup as change mode but with the disable tip; it runs once from onCreate, so there is
     * no repeat registration to guard against.
     */
    private void setupDisableMode() {
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures);
        gestureOverlay.removeAllOnGestureListeners();
        gestureOverlay.setGestureColor(Prefs.getInt(getApplicationContext(), "ges_color"));
        tipView = (TextView) findViewById(R.id.tip);
        tipView.setText("Draw Gesture To Disable");
        nextButton = (ImageButton) findViewById(R.id.next);
        gestureLibrary = GestureLibraries.fromFile(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
        gestureOverlay.addOnGesturePerformedListener(this.firstDrawListener);
        gestureOverlay.setGestureStrokeAngleThreshold(90);
        gestureLibrary.load();
    }

    /**
     * Reinflates the layout, which gives a fresh overlay with none of the earlier listeners. It
     * then reloads the library from the file, which now holds "gesture_temp", and listens only for
     * finished gestures through drawAgainListener.
     */
    private void setupRedrawMode() {
        setContentView(R.layout.activity_set_gesture);
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures);
        gestureOverlay.setGestureColor(Prefs.getInt(getApplicationContext(), "ges_color"));
        gestureOverlay.removeAllOnGestureListeners();
        tipView = (TextView) findViewById(R.id.tip);
        tipView.setText("Draw Gesture Again");
        nextButton = (ImageButton) findViewById(R.id.next);
        gestureLibrary = GestureLibraries.fromFile(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
        gestureLibrary.load();
        gestureOverlay.addOnGesturePerformedListener(this.drawAgainListener);

        gestureOverlay.setGestureStrokeAngleThreshold(90);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture);

        // Creates an empty gesture file on first run so the library has a file to load from.
        File file = new File(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
        if (!file.exists()) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                fOut.write("".getBytes());
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        gestureLibrary = GestureLibraries.fromFile(getDir(getString(R.string.app_name), Context.MODE_APPEND).getPath() + "/gesture.txt");
        gestureLibrary.load();
        // The "task" extra selects the flow; any value other than change or disable records a new
        // gesture.
        taskMode = getIntent().getStringExtra("task");
        if (taskMode.equalsIgnoreCase("change")) {
            gestureStep = 0;
            setupChangeMode();
        } else if (taskMode.equalsIgnoreCase("disable")) {
            setupDisableMode();
        } else {
            showTip("Draw To Enable");
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_gesture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
