package com.calrovia.gesturescreenlocker.lock;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.view.ConfirmPinView;
import com.calrovia.gesturescreenlocker.view.LockScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void pinOverlayUnlocksWithTheStoredPin() {
        Prefs.putString(app(), "onstart", "pin");
        Prefs.putString(app(), "pin", "2580");
        startLocker();
        broadcast(Intent.ACTION_SCREEN_OFF);
        ConfirmPinView view = overlay(ConfirmPinView.class);
        assertNotNull(view);
        pin(view, "2580");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void againAndAgain() {
        startLocker();
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, overlays().size());
        assertNotNull(overlay(LockScreenView.class));
    }
}
