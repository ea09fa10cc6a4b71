package com.calrovia.gesturescreenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.app.App;
import com.calrovia.gesturescreenlocker.service.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        app.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        ServiceController<LockerService> sc = Robolectric.buildService(LockerService.class).create();
        for (android.content.ServiceConnection c : shadowOf(app).getBoundServiceConnections()) c.onServiceConnected(new ComponentName(app, LockerService.class), sc.get().onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("bound=" + App.boundService);
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println(((TextView) a.findViewById(R.id.change_pass)).getText());
    }
}
