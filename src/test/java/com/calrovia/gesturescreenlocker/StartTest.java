package com.calrovia.gesturescreenlocker;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Creates App and launches the activity that the manifest names as launcher, as a phone does. */
    public static Activity launch() throws ClassNotFoundException {
        assertTrue(app() instanceof App);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        frames(activity);
        return activity;
    }

    @Test
    public void launcherShowsTheSettingsWithToolbarDrawerAndRows() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof StartActivity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Gesture Screen Locker", toolbar.getTitle());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        View screen = activity.getWindow().getDecorView();
        assertEquals("Gesture Lock", text(screen, R.id.gesture_enable));
        assertEquals("Pattern Lock", text(screen, R.id.pattern_enable));
        assertEquals("Pin Lock", text(screen, R.id.pin_enable));
        assertEquals("Set Master Password", text(screen, R.id.change_pass));
        assertTrue(activity.findViewById(R.id.folder).isShown());
    }
}
