/*
 * Covers background photos picked through SelectPhoto, leaving that screen, and the intruder
 * photos shown by ShowIntruders. All files live under folder(name), a subfolder of "Gesture Screen
 * Locker" in external storage: picked backgrounds are copied into ".Bgs", and intruder photos are
 * read from ".Intruders". It borrows SettingsTest.start and the shared Phone helpers.
 */
package com.calrovia.gesturescreenlocker.settings;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.activity.MoreActivity;
import com.calrovia.gesturescreenlocker.activity.RecoveryPasswordActivity;
import com.calrovia.gesturescreenlocker.activity.SelectPhoto;
import com.calrovia.gesturescreenlocker.activity.ShowIntruders;
import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.Lock9View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/Gesture Screen Locker/" + name);
    }

    @Test
    public void backgroundIsPickedCopiedAndShownOnThePattern() throws Exception {
        StartActivity start = SettingsTest.start();
        // The bg row starts SelectPhoto; the test builds it from the intent that was started.
        start.findViewById(R.id.bg).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        SelectPhoto photos = Robolectric.buildActivity(SelectPhoto.class, intent).setup().get();

        photos.findViewById(R.id.boss_b1).performClick();
        // The button starts a chooser whose EXTRA_INTENT is an ACTION_PICK limited to images.
        Intent chooser = shadowOf(photos).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // Gives the fake content URI a real stream from the trap resource, so the copy ends up
        // with bytes.
        shadowOf(photos.getContentResolver()).registerInputStream(image, photos.getResources().openRawResource(R.drawable.trap));
        // A RESULT_OK carrying the URI makes SelectPhoto copy the image and show it.
        shadowOf(photos).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));

        // The first button's copy is "first.jpg" in ".Bgs", and its path is stored under the key
        // "first".
        File copy = new File(folder(".Bgs"), "first.jpg");
        assertTrue(copy.length() > 0);
        assertEquals(copy.getPath(), Prefs.getString(app(), "first", ""));
        assertTrue(((ImageView) photos.findViewById(R.id.boss_b1)).getDrawable() instanceof BitmapDrawable);
        String gone = new File(folder(".Bgs"), "gone.jpg").getPath();
        // Points "second" at a file that does not exist; with invalid data disallowed,
        // Robolectric's decoder yields no bitmap for it.
        Prefs.putString(app(), "second", gone);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        SelectPhoto again = Robolectric.buildActivity(SelectPhoto.class).setup().get();
        assertTrue(((ImageView) again.findViewById(R.id.boss_b1)).getDrawable() instanceof BitmapDrawable);
        assertFalse(((ImageView) again.findViewById(R.id.boss_b2)).getDrawable() instanceof BitmapDrawable);

        // Lock9View reads the same keys: node 0 gets the copied bitmap, and node 1, whose file is
        // missing, does not.
        Lock9View nodes = new Lock9View(app());
        assertTrue(nodes.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertFalse(nodes.getChildAt(1).getBackground() instanceof BitmapDrawable);

        photos.findViewById(R.id.boss_b2).performClick();
        chooser = shadowOf(photos).getNextStartedActivityForResult().intent;
        // A cancelled pick only shows a toast; the stored "second" path stays as it was.
        shadowOf(photos).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
        assertEquals(gone, Prefs.getString(app(), "second", ""));
    }

    @Test
    public void backLeadsToMoreAppsAndUpCloses() {
        SelectPhoto photos = Robolectric.buildActivity(SelectPhoto.class).setup().get();
        // Back on SelectPhoto opens MoreActivity and closes itself.
        photos.onBackPressed();
        assertEquals(MoreActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        assertTrue(photos.isFinishing());

        photos = Robolectric.buildActivity(SelectPhoto.class).setup().get();
        Toolbar toolbar = photos.findViewById(R.id.toolbar_top);
        // The toolbar's up arrow is its ImageButton child; clicking it also closes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(photos.isFinishing());
    }

    static File intruder(String name) throws Exception {
        File dir = folder(".Intruders");
        dir.mkdirs();
        File file = new File(dir, name);
        // An empty file is enough to be listed.
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void intrudersFolderOpensAfterTheMasterPassword() throws Exception {
        Prefs.putString(app(), "recovery", "1234");
        StartActivity start = SettingsTest.start();
        start.findViewById(R.id.folder).performClick();
        RecoveryPasswordActivity challenge = next(start);
        View screen = challenge.getWindow().getDecorView();
        // A wrong master password leaves the prompt open; the stored one leads on to
        // ShowIntruders.
        pin(screen, "4321");
        assertFalse(challenge.isFinishing());
        pin(screen, "1234");
        returnTo(start, challenge);
        assertEquals(ShowIntruders.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intrudersAreListedAndDeleted() throws Exception {
        File first = intruder("a_.jpg");
        File second = intruder("b_.jpg");
        ShowIntruders intruders = Robolectric.buildActivity(ShowIntruders.class).setup().get();
        RecyclerView list = intruders.findViewById(R.id.saved_ll);
        // Two files give two rows, and the nodtaa view is hidden while any exist.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, intruders.findViewById(R.id.nodtaa).getVisibility());

        list.getChildAt(0).performClick();
        android.app.Dialog preview = ShadowDialog.getLatestDialog();
        // The preview dialog names the file it shows, so the test knows which one the report
        // action must delete.
        String name = text(preview.getWindow().getDecorView(), R.id.name);
        preview.findViewById(R.id.report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder(".Intruders"), name).exists());
        // Only the file shown in the preview is deleted; the other one stays.
        assertTrue(first.exists() || second.exists());
        // After a delete, ShowIntruders finishes and starts itself again; building from that
        // intent shows the one file that is left.
        assertTrue(intruders.isFinishing());
        Intent reopened = shadowOf(intruders).getNextStartedActivity();
        intruders = Robolectric.buildActivity(ShowIntruders.class, reopened).setup().get();
        assertEquals(1, ((RecyclerView) intruders.findViewById(R.id.saved_ll)).getAdapter().getItemCount());

        // The delete menu item, once confirmed, empties the whole folder, and nodtaa becomes
        // visible.
        shadowOf(intruders).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, folder(".Intruders").list().length);
        assertEquals(View.VISIBLE, intruders.findViewById(R.id.nodtaa).getVisibility());
    }
}
