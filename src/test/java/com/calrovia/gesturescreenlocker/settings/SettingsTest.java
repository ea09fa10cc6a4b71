/*
 * Exercises the settings in StartActivity. The master password stored under "recovery" must be set
 * before the lock rows and the intruders folder will open anything. The drawer switch asks for
 * device admin and starts or stops LockerService, and the test answers with admin broadcasts. The
 * MyAdmin callbacks are checked, as are the drawer and back warnings while the lock is off, the
 * selfie check, the two colour rows and the drawer menu items. start() and find are static so
 * ScreensTest can reuse them.
 */
package com.calrovia.gesturescreenlocker.settings;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.MyAdmin;
import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.activity.RecoveryPasswordActivity;
import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.service.LockerService;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.ColorPanelView;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Depth-first, checking a view before its children, it returns the first view that is an
     * instance of type. When text is non-null the view must also be a TextView whose text equals
     * it; when nothing matches it returns null.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String recovery() {
        // The empty default stands for "no master password set".
        return Prefs.getString(app(), "recovery", "");
    }

    @Test
    public void setsTheMasterPassword() throws Exception {
        StartActivity start = start();
        // The label reflects whether a master password exists; it changes once one is saved.
        assertEquals("Set Master Password", text(start.getWindow().getDecorView(), R.id.change_pass));
        start.findViewById(R.id.change_pass).performClick();
        RecoveryPasswordActivity set = next(start);
        View screen = set.getWindow().getDecorView();
        // The password is entered twice; the toast comes only after the second entry matches.
        pin(screen, "1234");
        assertEquals("Re Enter Password", text(screen, R.id.label));
        pin(screen, "1234");
        assertEquals("Master Password has been set", ShadowToast.getTextOfLatestToast());
        returnTo(start, set);
        assertEquals("1234", recovery());
        assertEquals("Change Master Password", text(start.getWindow().getDecorView(), R.id.change_pass));
    }

    @Test
    public void aDifferentSecondEntryStartsOver() throws Exception {
        StartActivity start = start();
        start.findViewById(R.id.change_pass).performClick();
        RecoveryPasswordActivity set = next(start);
        View screen = set.getWindow().getDecorView();
        pin(screen, "1234");
        // A second entry that differs shows a mismatch and goes back to the first entry, so the
        // next pair "5555" is accepted.
        pin(screen, "4321");
        assertEquals("Password Mismatch!", text(screen, R.id.label));
        assertFalse(set.isFinishing());
        pin(screen, "5555");
        pin(screen, "5555");
        assertEquals("5555", recovery());
    }

    @Test
    public void changesTheMasterPasswordOnlyAfterTheCurrentOne() throws Exception {
        Prefs.putString(app(), "recovery", "1234");
        StartActivity start = start();
        start.findViewById(R.id.change_pass).performClick();
        RecoveryPasswordActivity change = next(start);
        View screen = change.getWindow().getDecorView();
        // Three wrong current passwords change nothing, and the screen still accepts the right one
        // afterwards.
        pin(screen, "0000");
        pin(screen, "0000");
        pin(screen, "0000");
        assertEquals("1234", recovery());
        // After the current password come the new password and its repeat; then the screen
        // finishes with "8642" saved.
        pin(screen, "1234");
        assertEquals("Enter New Password", text(screen, R.id.label));
        pin(screen, "8642");
        pin(screen, "8642");
        assertTrue(change.isFinishing());
        assertEquals("8642", recovery());
    }

    @Test
    public void locksAndTheFolderWantTheMasterPasswordFirst() {
        StartActivity start = start();
        // With no master password, each of the four rows shows "Set Master Password First" and
        // starts nothing; idle lets that message appear before the search.
        for (int id : new int[]{R.id.gesture_enable, R.id.pattern_enable, R.id.pin_enable, R.id.folder}) {
            start.findViewById(id).performClick();
            idle();
            assertNotNull(find(start.getWindow().getDecorView(), TextView.class, "Set Master Password First"));
            assertNull(shadowOf(start).getNextStartedActivity());
        }
    }

    /**
     * The switch sits inside the action view of the drawer menu item enable, not in the activity
     * layout.
     */
    static SwitchCompat lockSwitch(StartActivity start) {
        android.support.design.widget.NavigationView nav = start.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.enable).getActionView().findViewById(R.id.drawer_switch);
    }

    @Test
    public void screenLockSwitchGoesThroughTheDeviceAdmin() {
        StartActivity start = start();
        DrawerLayout drawer = start.findViewById(R.id.drawer_layout);
        DevicePolicyManager policy = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app(), MyAdmin.class);
        // With the lock off, the drawer starts open and the fab is hidden.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.GONE, start.findViewById(R.id.fab).getVisibility());

        // Turning the switch on requests ACTION_ADD_DEVICE_ADMIN for MyAdmin and starts
        // LockerService right away.
        lockSwitch(start).performClick();
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(LockerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // The user accepts: the system makes MyAdmin active and tells it.
        shadowOf(policy).setActiveAdmin(admin);
        app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // Once the enabled broadcast is handled, "enabledLock" becomes "yes", the switch is
        // checked, the drawer closes and the fab appears.
        frames(start);
        assertEquals("yes", Prefs.getString(app(), "enabledLock", ""));
        assertTrue(lockSwitch(start).isChecked());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, start.findViewById(R.id.fab).getVisibility());

        // The fab locks the device at once, so the keyguard reports locked.
        start.findViewById(R.id.fab).performClick();
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Turning the switch off clears "enabledLock", removes the admin and stops LockerService
        // before any broadcast arrives.
        lockSwitch(start).performClick();
        assertEquals("", Prefs.getString(app(), "enabledLock", "x"));
        assertFalse(policy.isAdminActive(admin));
        assertEquals(LockerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The disabled broadcast then brings the toast, the unchecked switch, the open drawer and
        // the hidden fab.
        app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        frames(start);
        assertEquals("Screen Lock Disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(lockSwitch(start).isChecked());
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.GONE, start.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void adminCallbacksAnswer() {
        MyAdmin admin = new MyAdmin();
        Intent intent = new Intent();
        // onDisableRequested has to return non-empty text.
        assertTrue(admin.onDisableRequested(app(), intent).length() > 0);
        admin.onPasswordChanged(app(), intent);
        assertEquals("Sample Device Admin: pw changed", ShadowToast.getTextOfLatestToast());
        admin.onPasswordFailed(app(), intent);
        assertEquals("Sample Device Admin: pw failed", ShadowToast.getTextOfLatestToast());
        admin.onPasswordSucceeded(app(), intent);
        assertEquals("Sample Device Admin: pw succeeded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whileTheLockIsOffTheDrawerStaysAndBackWarns() {
        StartActivity start = start();
        DrawerLayout drawer = start.findViewById(R.id.drawer_layout);
        // While the lock is off, closing the drawer shows a warning and opens the drawer again.
        drawer.closeDrawer(Gravity.START);
        frames(start);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enable Lock Screen first"));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Clearing the toast makes sure the next check sees the toast that back shows.
        ShadowToast.reset();
        // Back only repeats the warning and does not finish.
        start.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enable Lock Screen first"));
        assertFalse(start.isFinishing());
    }

    @Test
    public void selfieCheckIsStored() {
        StartActivity start = start();
        // Each click toggles the boolean "selfie", and a fresh StartActivity shows the stored
        // state in its check.
        start.findViewById(R.id.selfie_enable).performClick();
        assertTrue(Prefs.getBoolean(app(), "selfie"));
        assertTrue(((CheckedTextView) start().findViewById(R.id.selfie_enable)).isChecked());
        start.findViewById(R.id.selfie_enable).performClick();
        assertFalse(Prefs.getBoolean(app(), "selfie"));
        assertFalse(((CheckedTextView) start().findViewById(R.id.selfie_enable)).isChecked());
    }

    @Test
    public void colourRowsPickAndInvisibleChecksStore() {
        StartActivity start = start();
        // Each row is: layout to click, swatch image, invisible check, and the colour resource
        // used as the default.
        int[][] rows = {{R.id.color_layout, R.id.color, R.id.invisible, android.R.color.holo_red_light},
                {R.id.pattern_color_layout, R.id.pattern_color, R.id.invisible_pattern, android.R.color.holo_blue_light}};
        String[] keys = {"ges_color", "patt_color"};
        for (int i = 0; i < 2; i++) {
            // Before any change the stored value equals the row's default colour.
            int before = Prefs.getInt(app(), keys[i]);
            assertEquals(start.getResources().getColor(rows[i][3]), before);
            start.findViewById(rows[i][0]).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The negative button leaves the stored colour as it was.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(before, Prefs.getInt(app(), keys[i]));

            start.findViewById(rows[i][0]).performClick();
            idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The picker's child 1 holds the swatch panels; the test clicks the sixth one.
            ColorPickerView picker = (ColorPickerView) find(dialog.getWindow().getDecorView(), ColorPickerView.class, null);
            ViewGroup swatches = (ViewGroup) picker.getChildAt(1);
            ColorPanelView green = (ColorPanelView) swatches.getChildAt(5);
            green.performClick();
            // Keeps the current swatch drawable so the check after the positive button can tell
            // that it was replaced.
            Object swatch = ((ImageView) start.findViewById(rows[i][1])).getDrawable();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The positive button stores the clicked panel's colour.
            assertEquals(green.getColor(), Prefs.getInt(app(), keys[i]));
            assertNotSame(swatch, ((ImageView) start.findViewById(rows[i][1])).getDrawable());

            swatch = ((ImageView) start.findViewById(rows[i][1])).getDrawable();
            // The invisible check stores TRANSPARENT, replaces the swatch and stays checked in a
            // fresh StartActivity.
            start.findViewById(rows[i][2]).performClick();
            assertEquals(Color.TRANSPARENT, Prefs.getInt(app(), keys[i]));
            assertNotSame(swatch, ((ImageView) start.findViewById(rows[i][1])).getDrawable());
            assertTrue(((CheckedTextView) start().findViewById(rows[i][2])).isChecked());
            // A second click on the check puts back the default colour, not the colour picked
            // before.
            start.findViewById(rows[i][2]).performClick();
            assertEquals(start.getResources().getColor(rows[i][3]), Prefs.getInt(app(), keys[i]));
        }
    }

    @Test
    public void drawerItemsOpenTheStoreAndShare() {
        StartActivity start = start();
        android.support.design.widget.NavigationView nav = start.findViewById(R.id.nav_view);
        // The rate item opens the app's store page in the web store.
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("http://play.google.com/store/apps/details?id=com.calrovia.gesturescreenlocker",
                shadowOf(start).getNextStartedActivity().getDataString());
        // Share sends ACTION_SEND text that contains the app name and ends with the store details
        // address.
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Gesture Screen Locker") && text.endsWith("details?id=com.calrovia.gesturescreenlocker"));
        // The more item opens the developer's page in the store.
        nav.getMenu().performIdentifierAction(R.id.nav_more, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Calrovia", shadowOf(start).getNextStartedActivity().getDataString());
    }
}
