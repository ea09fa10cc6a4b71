/*
 * Binds LockerService as soon as the application starts and keeps the returned binder in the
 * static boundService, so any code can show or hide the lock view through shutdown and
 * resumeService. Binding is asynchronous: boundService stays null until onServiceConnected runs,
 * and both static calls need it set. KeyguardDisabler is initialized here, before shutdown can use
 * its instance.
 */
package com.calrovia.gesturescreenlocker.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calrovia.gesturescreenlocker.service.LockerService;
import com.calrovia.gesturescreenlocker.util.KeyguardDisabler;

public class App extends Application {
    public static LockerService.LockerBinder boundService;

    public static void shutdown() {
        KeyguardDisabler.getInstance().disableKeyguard();
        boundService.getService().showLockView();
    }

    public static void resumeService() {
        boundService.getService().hideLockView();
    }

    private void bindLockerService() {
        Intent intent = new Intent(this, LockerService.class);
        bindService(intent, new LockerConnection(), BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindLockerService();
        KeyguardDisabler.init(this);
    }

    private class LockerConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = (LockerService.LockerBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
