/*
 * Drives the gesture, pattern and PIN locks through StartActivity under Robolectric. Each test
 * clicks a settings row and gets the launched screen with next. It feeds that screen strokes, grid
 * nodes or digits, comes back with returnTo, then checks the toast, the stored Prefs keys and the
 * checked state of the rows. The @Before hook stores a master password first, so the rows open
 * their screens instead of the "Set Master Password First" message seen in SettingsTest. The field
 * start is shared: start() replaces it, and checked and returnTo act on whichever instance it last
 * built.
 */
package com.calrovia.gesturescreenlocker.locks;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Prediction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.activity.PatternLock;
import com.calrovia.gesturescreenlocker.activity.RecoveryPasswordActivity;
import com.calrovia.gesturescreenlocker.activity.SetGesture;
import com.calrovia.gesturescreenlocker.activity.SetPinActivitySample;
import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.service.LockerService;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.GestureLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockTypesTest {

    /**
     * Set only by start(), so each test calls start() before checked or returnTo use it.
     */
    StartActivity start;

    @Before
    public void masterPasswordFirst() {
        // "1234" is also the value switchingTypeAsksTheMasterPassword types when a second lock
        // type is chosen.
        Prefs.putString(app(), "recovery", "1234");
    }

    StartActivity start() {
        // setup runs the whole create-to-resume sequence; keeping the result in the field lets
        // checked read the same screen that receives returnTo.
        return start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    boolean checked(int id) {
        return ((CheckedTextView) start.findViewById(id)).isChecked();
    }

    /** The stored gesture that the recognizer takes a stroke through the corners for, if any. */
    String topGesture(float... corners) {
        // Runs the shared gesture library's recognizer over a stroke built from the given corner
        // coordinates.
        ArrayList<Prediction> predictions = gestures().recognize(gestureOf(corners));
        // Only the best prediction counts, and only when its score is above 1.0; an empty result
        // or a weak top score gives null, which is how the disable test proves the stored gesture
        // no longer matches.
        return predictions.isEmpty() || predictions.get(0).score <= 1.0 ? null : predictions.get(0).name;
    }

    @Test
    public void gestureLockOn() throws Exception {
        // With no gesture stored, the row leads to SetGesture in enable mode.
        start().findViewById(R.id.gesture_enable).performClick();
        SetGesture set = next(start);
        View screen = set.getWindow().getDecorView();
        tap(set, R.id.next);
        assertEquals("Draw To Enable", text(screen, R.id.tip));
        // Two strokes in a row do not change the tip at once; the switch to the redraw prompt only
        // shows after one second of simulated time has passed.
        gesture(set.findViewById(R.id.gestures), L);
        gesture(set.findViewById(R.id.gestures), L);
        assertEquals("Draw To Enable", text(screen, R.id.tip));
        passTime(1000);
        assertEquals("Draw Gesture Again", text(screen, R.id.tip));
        gesture(set.findViewById(R.id.gestures), L_AGAIN);
        returnTo(start, set);
        assertEquals("Gesture Lock Enabled", ShadowToast.getTextOfLatestToast());
        // "onstart" names the active lock type; the disable tests expect it to be empty
        // afterwards.
        assertEquals("gesture", Prefs.getString(app(), "onstart", ""));
        // The redrawn stroke is what the library now recognizes, under the entry name
        // "gesture_main".
        assertEquals("gesture_main", topGesture(L_AGAIN));
        // Turning the gesture lock on also starts LockerService.
        assertEquals(LockerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(checked(R.id.gesture_enable));
        assertTrue(start.findViewById(R.id.change_gesture).isEnabled());

        // Leaving while the redraw step waits keeps it from touching the stored gestures.
        ActivityController<SetGesture> leave = Robolectric.buildActivity(SetGesture.class, new Intent().putExtra("task", "change")).setup();
        gesture(leave.get().findViewById(R.id.gestures), L_AGAIN);
        gesture(leave.get().findViewById(R.id.gestures), BACK);
        leave.get().onBackPressed();
        leave.pause().stop().destroy();
        // Two seconds pass after destroy so that any pending step gets its chance to run before
        // the entries are checked.
        passTime(2000);
        assertEquals(Collections.singleton("gesture_main"), gestures().getGestureEntries());
    }

    @Test
    public void gestureLockOffNeedsTheStoredGesture() throws Exception {
        // A stored gesture makes the same row open SetGesture in disable mode.
        storeGesture(L);
        start().findViewById(R.id.gesture_enable).performClick();
        SetGesture set = next(start);
        // A stroke that does not match the stored gesture leaves the screen open.
        gesture(set.findViewById(R.id.gestures), BACK);
        assertFalse(set.isFinishing());
        gesture(set.findViewById(R.id.gestures), L_AGAIN);
        returnTo(start, set);
        assertEquals("Gesture Lock Disabled", ShadowToast.getTextOfLatestToast());
        // Disabling clears "onstart", and the stored gesture is gone, so topGesture no longer
        // finds any match.
        assertEquals("", Prefs.getString(app(), "onstart", ""));
        assertNull(topGesture(L_AGAIN));
        assertFalse(checked(R.id.gesture_enable));
    }

    @Test
    public void gestureChange() throws Exception {
        storeGesture(L);
        startLocker();
        start().findViewById(R.id.change_gesture).performClick();
        SetGesture set = next(start);
        // A wrong stroke keeps asking for the current gesture; only the matching stroke moves on.
        gesture(set.findViewById(R.id.gestures), BACK);
        assertEquals("Draw Gesture To Change", text(set.getWindow().getDecorView(), R.id.tip));
        gesture(set.findViewById(R.id.gestures), L_AGAIN);
        // After the current gesture is accepted, the next stroke is the new one and the tip goes
        // back to the enable prompt.
        gesture(set.findViewById(R.id.gestures), BACK);
        assertEquals("Draw To Enable", text(set.getWindow().getDecorView(), R.id.tip));
        // next leads to the redraw step; the two seconds let the save happen before returning.
        tap(set, R.id.next);
        gesture(set.findViewById(R.id.gestures), BACK_AGAIN);
        passTime(2000);
        returnTo(start, set);
        assertEquals("Gesture Changed", ShadowToast.getTextOfLatestToast());
        // A change replaces the entry instead of adding one: exactly one entry remains, and it
        // matches the new stroke.
        assertEquals(Collections.singleton("gesture_main"), gestures().getGestureEntries());
        assertEquals("gesture_main", topGesture(BACK_AGAIN));
        assertTrue(checked(R.id.gesture_enable));

        // After screen off the GestureLockView overlay is shown; the old stroke leaves it up and
        // only the new stroke removes it.
        broadcast(Intent.ACTION_SCREEN_OFF);
        View pad = overlay(GestureLockView.class).findViewById(R.id.gestureView);
        gesture(pad, L_AGAIN);
        assertNotNull(overlay(GestureLockView.class));
        gesture(pad, BACK);
        assertNull(overlay(GestureLockView.class));
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Expects to start at the first-draw step: draws the nodes, taps the cencel button to reach
     * "Confirm Pattern", draws the same nodes again, and taps confirm once it is shown.
     */
    static void drawTwice(PatternLock lock, int... nodes) {
        ViewGroup grid = lock.findViewById(R.id.lock_9_view);
        pattern(grid, nodes);
        tap(lock, R.id.cencel);
        assertEquals("Confirm Pattern", text(lock.getWindow().getDecorView(), R.id.texthead));
        pattern(grid, nodes);
        assertTrue(shown(lock, R.id.confirm));
        tap(lock, R.id.confirm);
    }

    @Test
    public void patternLockOn() throws Exception {
        start().findViewById(R.id.pattern_enable).performClick();
        PatternLock lock = next(start);
        ViewGroup grid = lock.findViewById(R.id.lock_9_view);
        // Three nodes fall short of the four-node minimum, so a toast appears and the cencel
        // button stays hidden.
        pattern(grid, 1, 2, 3);
        assertEquals("Please Draw Atlist 4 Characters", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(lock, R.id.cencel));
        drawTwice(lock, 1, 2, 3, 6);
        returnTo(start, lock);
        assertEquals("Pattern Lock Enabled", ShadowToast.getTextOfLatestToast());
        // Nodes are stored as their numbers joined in order, so nodes 1, 2, 3, 6 become "1236".
        assertEquals("1236", Prefs.getString(app(), "mainpass", ""));
        assertTrue(checked(R.id.pattern_enable));
    }

    @Test
    public void aDifferentSecondPatternStartsOver() throws Exception {
        start().findViewById(R.id.pattern_enable).performClick();
        PatternLock lock = next(start);
        ViewGroup grid = lock.findViewById(R.id.lock_9_view);
        pattern(grid, 1, 2, 3, 6);
        tap(lock, R.id.cencel);
        pattern(grid, 7, 8, 9, 6);
        assertEquals("Pattern Mismatch...", ShadowToast.getTextOfLatestToast());
        // The default is "x", so the check passes only if Prefs yields an empty string for the key
        // after the mismatch.
        assertEquals("", Prefs.getString(app(), "mainpass", "x"));
        // Without a confirm button the screen is back at the first draw, which drawTwice then
        // completes with the new nodes.
        assertFalse(shown(lock, R.id.confirm));
        drawTwice(lock, 7, 8, 9, 6);
        assertEquals("7896", Prefs.getString(app(), "mainpass", ""));
    }

    @Test
    public void patternLockOffAndChange() throws Exception {
        // Stores a pattern and marks it active, so the change row asks for the current pattern
        // first.
        Prefs.putString(app(), "mainpass", "1236");
        Prefs.putString(app(), "onstart", "pattern");
        start().findViewById(R.id.change_pattern).performClick();
        PatternLock change = next(start);
        ViewGroup grid = change.findViewById(R.id.lock_9_view);
        // A wrong current pattern is refused with "Try Again..."; the right one followed by ok
        // opens the new-pattern steps.
        pattern(grid, 7, 8, 9, 6);
        assertEquals("Try Again...", ShadowToast.getTextOfLatestToast());
        pattern(grid, 1, 2, 3, 6);
        tap(change, R.id.ok);
        drawTwice(change, 7, 8, 9, 6);
        returnTo(start, change);
        assertEquals("Pattern Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("7896", Prefs.getString(app(), "mainpass", ""));
        // Opening the disable screen and leaving with back keeps the stored pattern.
        start.findViewById(R.id.pattern_enable).performClick();
        PatternLock leave = next(start);
        leave.onBackPressed();
        assertEquals("7896", Prefs.getString(app(), "mainpass", ""));

        // A change that is dropped after the first draw of a new pattern also keeps the old value.
        start.findViewById(R.id.change_pattern).performClick();
        change = next(start);
        grid = change.findViewById(R.id.lock_9_view);
        pattern(grid, 7, 8, 9, 6);
        tap(change, R.id.ok);
        pattern(grid, 1, 5, 9, 8);
        tap(change, R.id.cencel);
        change.onBackPressed();
        assertEquals("7896", Prefs.getString(app(), "mainpass", ""));

        start.findViewById(R.id.pattern_enable).performClick();
        PatternLock off = next(start);
        grid = off.findViewById(R.id.lock_9_view);
        // After the change, only the new pattern "7896" can disable the lock; the old "1236" is
        // refused.
        pattern(grid, 1, 2, 3, 6);
        assertEquals("Try Again...", ShadowToast.getTextOfLatestToast());
        pattern(grid, 7, 8, 9, 6);
        returnTo(start, off);
        assertEquals("Pattern Lock Disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(R.id.pattern_enable));
    }

    /**
     * Returns the resource id that the dot's background was created from, so tests can tell a
     * filled dot from an empty one.
     */
    static int dot(View screen, int index) {
        ViewGroup dots = screen.findViewById(R.id.statusDots);
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pinLockOnOffAndChange() throws Exception {
        start().findViewById(R.id.pin_enable).performClick();
        SetPinActivitySample set = next(start);
        View screen = set.getWindow().getDecorView();
        // One digit fills dot 0 only; after four digits the dots start over empty and the label
        // asks for confirmation.
        pin(screen, "2");
        assertEquals(R.drawable.dot_filled, dot(screen, 0));
        assertEquals(R.drawable.dot_empty, dot(screen, 1));
        pin(screen, "580");
        assertEquals(R.drawable.dot_empty, dot(screen, 3));
        assertEquals("Confirm Pin", text(screen, R.id.label));
        pin(screen, "2580");
        returnTo(start, set);
        assertEquals("Pin Lock Enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("2580", Prefs.getString(app(), "pin", ""));
        assertTrue(checked(R.id.pin_enable));

        start.findViewById(R.id.change_pin).performClick();
        SetPinActivitySample change = next(start);
        screen = change.getWindow().getDecorView();
        // A wrong current PIN keeps the change screen asking for the current PIN.
        pin(screen, "1111");
        assertEquals("Enter Pin To Change", text(screen, R.id.label));
        // Current PIN, then the new PIN twice; "1470" replaces "2580".
        pin(screen, "2580");
        pin(screen, "1470");
        pin(screen, "1470");
        returnTo(start, change);
        assertEquals("Pin Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("1470", Prefs.getString(app(), "pin", ""));

        start.findViewById(R.id.pin_enable).performClick();
        SetPinActivitySample off = next(start);
        // The PIN before the change no longer disables the lock; only "1470" does.
        pin(off.getWindow().getDecorView(), "2580");
        assertFalse(off.isFinishing());
        pin(off.getWindow().getDecorView(), "1470");
        returnTo(start, off);
        assertEquals("Pin Lock Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals("", Prefs.getString(app(), "onstart", "x"));
        assertFalse(checked(R.id.pin_enable));
    }

    @Test
    public void switchingTypeAsksTheMasterPassword() throws Exception {
        // With a gesture already stored, choosing the pattern row goes through
        // RecoveryPasswordActivity first.
        storeGesture(L);
        start().findViewById(R.id.pattern_enable).performClick();
        RecoveryPasswordActivity master = next(start);
        View screen = master.getWindow().getDecorView();
        // A wrong master password keeps the prompt open; "1234" from @Before lets it finish.
        pin(screen, "9999");
        assertFalse(master.isFinishing());
        assertEquals("Enter Master Password To Change Lock Mode", text(screen, R.id.label));
        pin(screen, "1234");
        returnTo(start, master);
        // Only after the master password returns does StartActivity open PatternLock, with the
        // "enable" task.
        PatternLock lock = next(start);
        assertEquals("enable", lock.getIntent().getStringExtra("task"));
        drawTwice(lock, 3, 5, 7, 8);
        returnTo(start, lock);
        // Setting the pattern lock unchecks the other two rows, so only one lock type is on at a
        // time.
        assertTrue(checked(R.id.pattern_enable));
        assertFalse(checked(R.id.gesture_enable));
        assertFalse(checked(R.id.pin_enable));
    }
}
