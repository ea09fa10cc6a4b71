/*
 * Builds the lock screen face: it inflates view_lock, then fills in the clock, the date, the
 * battery percentage, a charge-source icon and a Wi-Fi icon that is dimmed unless connected. All
 * of these are read once while the view is built, and nothing in this class refreshes them later.
 * A horizontal fling on the view calls App.resumeService(), with touches reaching the
 * GestureDetector through onTouchEvent.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.app.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LockScreenView extends FrameLayout {
    private Context context;
    private TextView timeView, dateView, batteryView;
    private ImageView chargeView, wifiView;
    private Calendar calendar;
    private Locale locale;
    private String timeText, dateText;
    /**
     * Holds the sticky battery broadcast that was last read by getBatteryInfo.
     */
    private Intent batteryIntent;
    private GestureDetector gestureDetector;

    public LockScreenView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Every constructor ends here. The order matters: the layout is inflated before any
     * findViewById, and the locale is set before updateDateTime formats with it.
     */
    private void initView() {
        // On Lollipop and later the content lays out stably under hidden navigation, with
        // fullscreen and low-profile flags. Older versions use immersive-sticky with hidden
        // navigation and fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        else
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The layout is attached to this frame. The findViewById lookups below return null if they
        // run before this call.
        inflate(context, R.layout.view_lock, this);

        timeView = (TextView) findViewById(R.id.time);
        dateView = (TextView) findViewById(R.id.date);

        batteryView = (TextView) findViewById(R.id.batteryLevel);
        chargeView = (ImageView) findViewById(R.id.charge_cable);

        wifiView = (ImageView) findViewById(R.id.wifi);
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // A connected Wi-Fi icon is drawn fully opaque (255). Otherwise, or on a phone without
        // Wi-Fi, it is dimmed to 70 of 255, about 27%.
        if (mWifi != null && mWifi.isConnected()) {
            wifiView.setImageAlpha(255);
        } else {
            wifiView.setImageAlpha(70);
        }

        // The configuration locale is used by both formatters, so day and month names follow the
        // device language.
        locale = getResources().getConfiguration().locale;

        updateDateTime();
        getBatteryInfo();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
                // Only the horizontal speed counts: a fling in either direction faster than 10
                // px/s unlocks. For example, velX = -800 calls resumeService, while a mostly
                // vertical swipe with velX = 4 does nothing.
                if (velX < -10 || velX > 10) {
                    App.resumeService();
                }
                // The fling is reported as handled even when it was too slow to unlock.
                return true;
            }
        });

    }

    private void updateDateTime() {

        calendar = Calendar.getInstance();
        // This is 12-hour time with no AM/PM marker, so 14:05 shows as "2:05".
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm", locale);
        timeText = sdfTime.format(calendar.getTime());
        timeView.setText(timeText);


        // Shows the full weekday name, the full month name and the day number without padding,
        // with no year.
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE MMMM d", locale);
        dateText = sdfDate.format(calendar.getTime());
        dateView.setText(dateText);
    }

    private void getBatteryInfo() {
        // Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
        // intent. Nothing is kept registered.
        batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast avoids integer division. For example, level 45 with scale 100 gives 0.45
        // and shows "45%". The int cast truncates, so 0.999 shows "99%".
        float batteryPct = (level / (float) scale);
        batteryView.setText((int) (batteryPct * 100) + "%");

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        // The checks run in order: the USB icon, then the AC icon, then the generic charging icon
        // when the status says charging with another plug value, and otherwise the battery icon.
        if (usbCharge)
            chargeView.setImageResource(R.drawable.usb);
        else if (acCharge)
            chargeView.setImageResource(R.drawable.ac_power);
        else if (isCharging)
            chargeView.setImageResource(R.drawable.charging);
        else
            chargeView.setImageResource(R.drawable.battery);
    }

    /**
     * Every touch goes to the gesture detector, and its return value decides whether this view
     * counts the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return gestureDetector.onTouchEvent(event);
    }
}
