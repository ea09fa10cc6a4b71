/*
 * Checks from the outside how the app starts. The launcher intent from the manifest must open
 * StartActivity, showing its toolbar title, an open start drawer and the four lock rows. A
 * package-targeted boot broadcast must reach BootReceiver, and the boot permission must be
 * requested. StartApp also uses launch to obtain the fully drawn first screen.
 */
package com.calrovia.gesturescreenlocker;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.app.App;
import com.calrovia.gesturescreenlocker.receiver.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Robolectric builds the manifest's application class before each test, so app() is already App.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Creates App and launches the activity that the manifest names as launcher, as a phone does. */
    public static Activity launch() throws ClassNotFoundException {
        // Fails early if the application Robolectric created is not App.
        assertTrue(app() instanceof App);
        // Resolved through the package manager, so the test follows whichever activity the
        // manifest marks as launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Sixty drawn frames of 16 ms each let the drawer animation finish before the caller
        // checks the views.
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

    @Test
    public void bootStartsTheApp() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName());
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(boot, 0);
        // Only the first resolved receiver is checked: BootReceiver must be the first to answer a
        // package-targeted BOOT_COMPLETED.
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
        String[] asked = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
    }
}
