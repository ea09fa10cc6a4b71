/*
 * Runs the main settings screen of a screen locker: a navigation drawer with an on/off switch for
 * device-admin locking, and a scroll view where one unlock mode (gesture, pattern or pin) is
 * chosen, along with swatch colours, a background, intruder photos and a master password. Every
 * setting lives in Prefs under string keys such as "onstart", "enabledLock" and "recovery", and
 * refreshState re-reads them to rebind every view and re-attach most listeners. Each mode change
 * is handed to another activity through startActivityForResult with a numbered request code, and
 * onActivityResult either chains the next step or ends the flow with refreshState, often after an
 * interstitial ad. A local "admin_lock" broadcast also triggers refreshState, and the drawer is
 * held open until "enabledLock" is set.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calrovia.gesturescreenlocker.MyAdmin;
import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.Prefs;
import com.calrovia.gesturescreenlocker.service.LockerService;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected handles the rate,
 * share and more entries.
 */
public class StartActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate; the drawer switch adds or removes this admin, and the floating button
     * uses the policy manager to lock the screen.
     */
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    /**
     * These check views do not toggle themselves on click; their checked state comes from
     * refreshState or from explicit setChecked calls in their listeners.
     */
    CheckedTextView gestureEnableCheck, invisibleGestureCheck;
    TextView changeGestureText;
    CircleImageView colorImage;
    LinearLayout colorLayout;
    CheckedTextView patternEnableCheck, invisiblePatternCheck;
    TextView changePatternText;
    CircleImageView patternColorImage;
    LinearLayout patternColorLayout;
    TextView backgroundText;
    CheckedTextView pinEnableCheck;
    TextView changePinText;
    TextView folderText, changePasswordText;
    /**
     * Request code sent with the device-admin prompt; the mode flows use codes from 1000 up, so
     * they cannot clash with it.
     */
    static final int ADD_ADMIN_REQUEST = 1;
    /**
     * Last colour confirmed in either picker; refreshState shows the value stored in Prefs, not
     * this field.
     */
    private int selectedColor;
    private NavigationView navView;
    private FloatingActionButton floatingButton;
    private ScrollView scrollView;
    CheckedTextView selfieEnableCheck;
    /**
     * Loaded once in onCreate; showAdThenRefresh and onBackPressed show it only once it has
     * finished loading, and it is not loaded again after being shown.
     */
    private InterstitialAd interstitialAd;
    private boolean lockEnabled = false;

    /**
     * Uses densityDpi / 160 as the scale and truncates toward zero: 30 dp at 240 dpi gives 1.5 ×
     * 30 = 45 px, while at 213 dpi it gives 1.33125 × 30 = 39.94, cast down to 39.
     */
    public static int dipToPx(float dipValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dipValue * scale);
    }

    /**
     * Builds a 30 dp colour swatch: a square bitmap filled with the colour, shown through a
     * circular RoundedBitmapDrawable.
     */
    private android.graphics.drawable.Drawable makeCircleDrawable(int color) {

        int size = dipToPx(30, StartActivity.this);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The radius is set to twice the side, so the circle drawn from the centre spills over
        // every edge and fills the whole square; the round outline comes only from setCircular. At
        // 480 dpi the side is 90 px and the radius 180 px.
        int radius = Math.min(canvas.getWidth(), canvas.getHeight());
        radius = radius * 2;
        canvas.drawCircle(canvas.getWidth() * 0.5f,
                canvas.getHeight() * 0.5f, radius, paint);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // Clips to a circle whose diameter is the shorter side, which here is the full bitmap.
        drawable.setCircular(true);
        return drawable;

    }

    /**
     * Re-reads every stored setting and rebinds the screen: checks, labels, swatches, drawer state
     * and button visibility. It also attaches the click listeners again on each call; each set
     * call replaces the earlier listener, so repeated calls do not stack them. It runs from
     * onCreate, after most activity results, after ads and on each "admin_lock" broadcast.
     */
    private void refreshState() {
        if (Prefs.getBoolean(getApplicationContext(), "selfie")) {
            selfieEnableCheck.setChecked(true);
        } else
            selfieEnableCheck.setChecked(false);

        // An empty "recovery" value means no master password is set; the same test gates the three
        // mode checks and the intruder folder.
        if (Prefs.getString(this, "recovery", "").equalsIgnoreCase(""))
            changePasswordText.setText("Set Master Password");
        else
            changePasswordText.setText("Change Master Password");

        // enable switch
        MenuItem item = navView.getMenu().findItem(R.id.enable);
        // Setting the action view inflates a fresh switch layout on each call, so the lookup below
        // finds a new switch and the listener is attached to that one.
        item.setActionView(R.layout.switch_layout);
        final SwitchCompat switchView = (SwitchCompat) item.getActionView().findViewById(R.id.drawer_switch);
        // Lock on: switch shown on, drawer closed and closable, floating lock button visible. Lock
        // off: drawer forced open and button hidden, so the settings stay behind the drawer until
        // the lock is enabled.
        if (Prefs.getString(this, "enabledLock", "").equals("yes")) {
            switchView.setChecked(true);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            drawer.closeDrawer(Gravity.START);

            floatingButton.setVisibility(View.VISIBLE);

        } else {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.START);
            switchView.setChecked(false);
            floatingButton.setVisibility(View.GONE);

        }

        // Attached only after setChecked above, so setting the initial state does not fire this
        // listener.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.e("isChe", isChecked + " ");
                if (isChecked) {
                    // Turning the switch on asks the system to make adminComponent an active
                    // device admin, showing the given explanation. LockerService is started at
                    // once, without waiting for the user's answer to that prompt.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            "Additional text explaining why this needs to be added.");
                    startActivityForResult(intent, ADD_ADMIN_REQUEST);
                    Intent intent2 = new Intent(StartActivity.this, LockerService.class);
                    startService(intent2);

                } else {
                    // Turning it off clears "enabledLock", drops admin rights and stops the
                    // service.
                    Prefs.putString(StartActivity.this, "enabledLock", "");
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    stopService(new Intent(StartActivity.this, LockerService.class));

                }
                switchView.setChecked(false);
            }
        });
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lockNow needs this app to be an active device admin; the button is visible only
                // while "enabledLock" is "yes".
                devicePolicyManager.lockNow();
            }
        });
        //Gesture Color
        if (Prefs.getBoolean(getApplicationContext(), "ges_invisible")) {
            // While the invisible flag is on, every refresh rewrites the colour as transparent
            // (alpha 0), so any colour picked in the meantime is replaced here.
            invisibleGestureCheck.setChecked(true);
            Prefs.putInt(getApplicationContext(), "ges_color", getResources().getColor(android.R.color.transparent));
        } else
            invisibleGestureCheck.setChecked(false);
        // A stored colour of -1 is treated as unset: the red default is both shown and saved, so
        // later refreshes read it back.
        if (Prefs.getInt(getApplicationContext(), "ges_color") == -1) {
            colorImage.setImageDrawable(makeCircleDrawable(getResources().getColor(android.R.color.holo_red_light)));
            Prefs.putInt(getApplicationContext(), "ges_color", getResources().getColor(android.R.color.holo_red_light));
        } else
            colorImage.setImageDrawable(makeCircleDrawable(Prefs.getInt(getApplicationContext(), "ges_color")));

        // The check is on only when "onstart" is "gesture". Because "onstart" holds a single
        // value, at most one of the three mode checks shows as on. Otherwise the change link is
        // disabled and dimmed to 40% alpha.
        if (Prefs.getString(getApplicationContext(), "onstart", "").equals("gesture")) {
            gestureEnableCheck.setChecked(true);
            changeGestureText.setEnabled(true);
            changeGestureText.setAlpha(1.0f);
        } else {
            gestureEnableCheck.setChecked(false);
            changeGestureText.setEnabled(false);
            changeGestureText.setAlpha(0.4f);
        }

        // Four-way choice on each click. With no master password, the screen scrolls to the bottom
        // and asks for one. With another mode active, the master password is verified (1000) and,
        // on success, the gesture enable flow starts (1001). With gesture already on, the disable
        // flow runs (1002); otherwise the enable flow starts directly (1001).
        gestureEnableCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Prefs.getString(getApplicationContext(), "recovery", "").equalsIgnoreCase("")) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    // The empty action handler still dismisses the snackbar when Ok is tapped.
                    Snackbar.make(StartActivity.this.findViewById(android.R.id.content), "Set Master Password First", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else if (patternEnableCheck.isChecked() || pinEnableCheck.isChecked()) {
                    Intent intent = new Intent(StartActivity.this, RecoveryPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The "task" extra tells the called activity which flow to run, and
                    // onActivityResult expects an extra of the same name back before acting.
                    intent.putExtra("task", "switch_mode");
                    startActivityForResult(intent, 1000);

                } else if (gestureEnableCheck.isChecked()) {
                    Intent intent = new Intent(StartActivity.this, SetGesture.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "disable");
                    startActivityForResult(intent, 1002);

                } else {
                    Intent intent = new Intent(StartActivity.this, SetGesture.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "enable");
                    startActivityForResult(intent, 1001);

                }
            }
        });

        // Enabled, and so clickable, only while gesture is the active mode; a successful change
        // (1003) sets "onstart" to "gesture" again.
        changeGestureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, SetGesture.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("task", "change");
                startActivityForResult(intent, 1003);
            }
        });
        // Opens a flower-wheel picker that starts from a fixed colour rather than the stored one.
        // Only Ok stores and shows the choice; Cancel leaves "ges_color" as it was.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = ColorPickerDialogBuilder.with(StartActivity.this).setTitle(String.valueOf(Html.fromHtml("<font color='#000000'>Choose Color</font>")))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12).initialColor(Color.parseColor("#e77d10"))
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        }).setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                                StartActivity.this.selectedColor = selectedColor;
                                // Saving does not clear "ges_invisible"; while that flag is set,
                                // the next refreshState writes transparent over this colour.
                                Prefs.putInt(StartActivity.this, "ges_color", selectedColor);
                                colorImage.setImageDrawable(makeCircleDrawable(selectedColor));
                                dialogInterface.dismiss();

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).build();
                // Button colours are set in the show listener because getButton returns null until
                // the dialog has been shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    }
                });
                dialog.show();
            }
        });

        // Toggling stores the flag and the colour, and shows that colour in the swatch: transparent
        // when turned on, the red default when turned off.
        invisibleGestureCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (invisibleGestureCheck.isChecked()) {
                    // Set by hand, since a CheckedTextView does not toggle on click.
                    invisibleGestureCheck.setChecked(false);
                    Prefs.putBoolean(getApplicationContext(), "ges_invisible", false);
                    Prefs.putInt(getApplicationContext(), "ges_color", getResources().getColor(android.R.color.holo_red_light));
                } else {
                    invisibleGestureCheck.setChecked(true);
                    Prefs.putBoolean(getApplicationContext(), "ges_invisible", true);
                    Prefs.putInt(getApplicationContext(), "ges_color", getResources().getColor(android.R.color.transparent));

                }
                colorImage.setImageDrawable(makeCircleDrawable(Prefs.getInt(getApplicationContext(), "ges_color")));
            }
        });

        // Pattern Color
        if (Prefs.getBoolean(getApplicationContext(), "patt_invisible")) {
            // Same rule as for the gesture colour, applied to "patt_invisible" and "patt_color".
            invisiblePatternCheck.setChecked(true);
            Prefs.putInt(getApplicationContext(), "patt_color", getResources().getColor(android.R.color.transparent));
        } else
            invisiblePatternCheck.setChecked(false);
        // Unset pattern colour falls back to blue, which is shown and saved in the same way.
        if (Prefs.getInt(getApplicationContext(), "patt_color") == -1) {
            patternColorImage.setImageDrawable(makeCircleDrawable(getResources().getColor(android.R.color.holo_blue_light)));
            Prefs.putInt(getApplicationContext(), "patt_color", getResources().getColor(android.R.color.holo_blue_light));
        } else
            patternColorImage.setImageDrawable(makeCircleDrawable(Prefs.getInt(getApplicationContext(), "patt_color")));


        // The pattern check and link mirror the gesture ones, keyed on "onstart" being "pattern".
        if (Prefs.getString(getApplicationContext(), "onstart", "").equals("pattern")) {
            patternEnableCheck.setChecked(true);
            changePatternText.setEnabled(true);
            changePatternText.setAlpha(1.0f);
        } else {
            patternEnableCheck.setChecked(false);
            changePatternText.setEnabled(false);
            changePatternText.setAlpha(0.4f);
        }

        // Same four-way choice as the gesture check, with codes 2000 to 2002 and PatternLock as
        // the target.
        patternEnableCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Prefs.getString(getApplicationContext(), "recovery", "").equalsIgnoreCase("")) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    Snackbar.make(StartActivity.this.findViewById(android.R.id.content), "Set Master Password First", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else if (gestureEnableCheck.isChecked() || pinEnableCheck.isChecked()) {
                    Intent intent = new Intent(StartActivity.this, RecoveryPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "switch_mode");
                    startActivityForResult(intent, 2000);

                } else if (patternEnableCheck.isChecked()) {
                    Intent intent = new Intent(StartActivity.this, PatternLock.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "disable");
                    startActivityForResult(intent, 2002);

                } else {
                    // The direct enable path empties "mainpass" before PatternLock opens, whatever
                    // result comes back.
                    Prefs.putString(getApplicationContext(), "mainpass", "");
                    Intent intent = new Intent(StartActivity.this, PatternLock.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "enable");
                    startActivityForResult(intent, 2001);


                }
            }
        });

        // Reached only while pattern is active; a successful change (2003) sets "onstart" back to
        // "pattern".
        changePatternText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, PatternLock.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("task", "change");
                startActivityForResult(intent, 2003);
            }
        });
        // Same picker and button styling as the gesture colour; Ok saves to "patt_color" and
        // redraws the pattern swatch.
        patternColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog dialog = ColorPickerDialogBuilder.with(StartActivity.this).setTitle(String.valueOf(Html.fromHtml("<font color='#000000'>Choose Color</font>")))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12).initialColor(Color.parseColor("#e77d10"))
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        }).setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                                StartActivity.this.selectedColor = selectedColor;
                                Prefs.putInt(StartActivity.this, "patt_color", selectedColor);
                                patternColorImage.setImageDrawable(makeCircleDrawable(selectedColor));
                                dialogInterface.dismiss();

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).build();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    }
                });
                dialog.show();

            }
        });
        // Toggling stores the flag and the colour, and shows that colour in the swatch: transparent
        // when turned on, the blue default when turned off.
        invisiblePatternCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (invisiblePatternCheck.isChecked()) {
                    invisiblePatternCheck.setChecked(false);
                    Prefs.putBoolean(getApplicationContext(), "patt_invisible", false);
                    Prefs.putInt(getApplicationContext(), "patt_color", getResources().getColor(android.R.color.holo_blue_light));
                } else {
                    invisiblePatternCheck.setChecked(true);
                    Prefs.putBoolean(getApplicationContext(), "patt_invisible", true);
                    Prefs.putInt(getApplicationContext(), "patt_color", getResources().getColor(android.R.color.transparent));

                }
                patternColorImage.setImageDrawable(makeCircleDrawable(Prefs.getInt(getApplicationContext(), "patt_color")));
            }
        });

        // Opens the photo picker with plain startActivity, so no result comes back and
        // onActivityResult has nothing to handle for it.
        backgroundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, SelectPhoto.class);
                startActivity(intent);
            }
        });
        // The pin check is on only when "onstart" is "pin". Unlike the other two change links, the
        // pin link is not dimmed in onCreate, so this first refresh sets its look.
        if (Prefs.getString(getApplicationContext(), "onstart", "").equals("pin")) {
            pinEnableCheck.setChecked(true);
            changePinText.setEnabled(true);
            changePinText.setAlpha(1.0f);
        } else {
            pinEnableCheck.setChecked(false);
            changePinText.setEnabled(false);
            changePinText.setAlpha(0.4f);
        }
        pinEnableCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same three-way rule as the gesture check. Switching from gesture or pattern goes
                // through request 3000, then 3001.
                if (Prefs.getString(getApplicationContext(), "recovery", "").equalsIgnoreCase("")) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    Snackbar.make(StartActivity.this.findViewById(android.R.id.content), "Set Master Password First", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else if (gestureEnableCheck.isChecked() || patternEnableCheck.isChecked()) {
                    Intent intent = new Intent(StartActivity.this, RecoveryPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "switch_mode");
                    startActivityForResult(intent, 3000);
                } else if (pinEnableCheck.isChecked()) {
                    // Pin disable flow (3002); on success onActivityResult empties "onstart".
                    Intent intent = new Intent(StartActivity.this, SetPinActivitySample.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "disable");
                    startActivityForResult(intent, 3002);
                } else {
                    // The stored "pin" is emptied before SetPinActivitySample opens to enable.
                    Prefs.putString(getApplicationContext(), "pin", "");
                    Intent intent = new Intent(StartActivity.this, SetPinActivitySample.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("task", "enable");
                    startActivityForResult(intent, 3001);
                }
            }
        });
        // Reached only while pin is active; a successful change (3003) writes "pin" to "onstart".
        changePinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, SetPinActivitySample.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("task", "change");
                startActivityForResult(intent, 3003);
            }
        });
    }

    /**
     * Shows an interstitial and refreshes the screen. If the preloaded ad is ready, refreshState
     * waits until the ad closes or reports a failure. Otherwise a new ad is requested and shown
     * whenever it loads, while refreshState runs at once.
     */
    private void showAdThenRefresh() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Attached after show(), and it replaces any listener set on the same ad earlier, such
            // as the one from onBackPressed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    refreshState();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    refreshState();
                }
            });
        } else {
            // load a fresh interstitial and show it as soon as it is ready
            final InterstitialAd freshAd = new InterstitialAd(this);
            // The new ad is local to this call and the field is left unchanged, so the next call
            // tests the same preloaded ad again.
            freshAd.setAdUnitId(getString(R.string.Admob_Intrestial));
            freshAd.loadAd(new AdRequest.Builder()
                    .build());
            freshAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLoaded() {
                    // Shows the ad as soon as loading completes, which may be well after the
                    // refresh below has run.
                    if (freshAd.isLoaded()) {
                        freshAd.show();
                    }
                }
            });
            // Runs right away because this path has no loaded ad to wait for.
            refreshState();
        }
    }

    /**
     * Handles the three link items, then closes the drawer; returning true marks the tapped item
     * as selected. Any other item, including the enable entry whose switch is wired in
     * refreshState, only closes the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Opens the app's store page, built from the package name, in whatever app handles the
        // view intent.
        if (id == R.id.nav_rate) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));

        } else if (id == R.id.nav_share) {
            // Sends plain text with the app name and store link, without wrapping the intent in a
            // chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Get Amazing  " + getString(R.string.app_name) + "App at here : \nhttps://play.google.com/store/apps/details?id=" + getPackageName());

            startActivity(sendIntent);
        } else if (id == R.id.nav_more) {
            // The developer id for the more-apps page comes from the moreapps string resource.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.moreapps))));
        }

        // Closes after every item; if the lock is off, onDrawerClosed opens it again.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Dispatches on request code: the thousands digit picks gesture (1), pattern (2), pin (3) or
     * master password (4), and the last digit the task: 0 switch, 1 enable, 2 disable, 3 change.
     * Every branch needs RESULT_OK, and all but 4003 also need the returned intent to carry an
     * extra named after the task, so a cancel or a bare OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Master password confirmed for a switch from another mode: chains straight into the
            // gesture enable flow, whose own result (1001) completes the switch.
            String extra = data.getStringExtra("switch_mode");
            if (extra != null) {

                Intent intent = new Intent(StartActivity.this, SetGesture.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("task", "enable");
                startActivityForResult(intent, 1001);

            }


        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // Emptying "onstart" leaves every mode check off after the refresh.
            String extra = data.getStringExtra("disable");
            if (extra != null) {
                Prefs.putString(StartActivity.this, "onstart", "");
                Toast.makeText(this, "Gesture Lock Disabled", Toast.LENGTH_SHORT).show();
                refreshState();
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // This branch does not write "onstart"; after the refresh the gesture check shows as
            // on only if "onstart" already reads "gesture".
            String extra = data.getStringExtra("enable");
            if (extra != null) {
                Toast.makeText(this, "Gesture Lock Enabled", Toast.LENGTH_SHORT).show();
                // LockerService is started again on each successful enable, as on the pattern and
                // pin paths.
                startService(new Intent(StartActivity.this, LockerService.class));
                showAdThenRefresh();

            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("change");
            if (extra != null) {
                // A change re-asserts "onstart" as gesture before the refresh.
                Prefs.putString(StartActivity.this, "onstart", "gesture");
                Toast.makeText(this, "Gesture Changed", Toast.LENGTH_SHORT).show();
                showAdThenRefresh();
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("disable");
            if (extra != null) {
                // Same as the gesture disable path, for pattern.
                Prefs.putString(StartActivity.this, "onstart", "");
                Toast.makeText(this, "Pattern Lock Disabled", Toast.LENGTH_SHORT).show();
                refreshState();
            }

        } else if (requestCode == 2001 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("enable");
            if (extra != null) {
                // Like the gesture enable path, this leaves "onstart" as stored and starts
                // LockerService before the ad.
                Toast.makeText(this, "Pattern Lock Enabled", Toast.LENGTH_SHORT).show();
                startService(new Intent(StartActivity.this, LockerService.class));
                showAdThenRefresh();
            }
        } else if (requestCode == 2003 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("change");
            if (extra != null) {
                Prefs.putString(StartActivity.this, "onstart", "pattern");
                Toast.makeText(this, "Pattern Changed", Toast.LENGTH_SHORT).show();
                showAdThenRefresh();
            }
        } else if (requestCode == 2000 && resultCode == RESULT_OK) {
            // The stored pattern is emptied before the enable flow, the same as on the direct
            // enable path.
            String extra = data.getStringExtra("switch_mode");
            if (extra != null) {
                Prefs.putString(getApplicationContext(), "mainpass", "");
                Intent intent = new Intent(StartActivity.this, PatternLock.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("task", "enable");
                startActivityForResult(intent, 2001);

            }
        } else if (requestCode == 3002 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("disable");
            if (extra != null) {
                // Same as the other disable paths, for pin.
                Prefs.putString(StartActivity.this, "onstart", "");
                Toast.makeText(this, "Pin Lock Disabled", Toast.LENGTH_SHORT).show();
                refreshState();
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            // The stored pin is emptied before the enable flow, the same as on the direct enable
            // path.
            String extra = data.getStringExtra("switch_mode");
            if (extra != null) {
                Prefs.putString(getApplicationContext(), "pin", "");
                Intent intent = new Intent(StartActivity.this, SetPinActivitySample.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("task", "enable");
                startActivityForResult(intent, 3001);

            }
        } else if (requestCode == 3001 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("enable");
            if (extra != null) {

                Toast.makeText(this, "Pin Lock Enabled", Toast.LENGTH_SHORT).show();
                startService(new Intent(StartActivity.this, LockerService.class));
                showAdThenRefresh();
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            String extra = data.getStringExtra("change");
            if (extra != null) {
                Prefs.putString(StartActivity.this, "onstart", "pin");
                Toast.makeText(this, "Pin Changed", Toast.LENGTH_SHORT).show();
                showAdThenRefresh();
            }
        } else if (requestCode == 4003 && resultCode == RESULT_OK) {
            // 4003 is the master-password challenge from the intruder folder; OK alone is enough,
            // and no extra is read before ShowIntruders opens.
            startActivity(new Intent(StartActivity.this, ShowIntruders.class));
        } else if (requestCode == 4001 && resultCode == RESULT_OK) {
            // Master password set for the first time: scroll back to the top and refresh, which
            // turns the label to Change Master Password and lets the mode checks pass their
            // password test.
            String extra = data.getStringExtra("enable");
            if (extra != null) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                refreshState();
            }
        }
    }

    /**
     * Back acts by state. With the drawer open, it closes the drawer only when "enabledLock" is
     * "yes" (case ignored), or else shows a toast and stays. With the drawer closed, it shows the
     * preloaded ad if ready and leaves for MoreActivity once the ad closes or fails; otherwise it
     * leaves at once.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            if (Prefs.getString(getApplicationContext(), "enabledLock", "").equalsIgnoreCase("yes"))
                drawer.closeDrawer(Gravity.START);
            else
                Toast.makeText(this, "Enable Lock Screen first..", Toast.LENGTH_SHORT).show();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // setFlags replaces any other intent flags with CLEAR_TOP, and finish()
                    // removes this screen from the back stack.
                    startActivity(new Intent(StartActivity.this, MoreActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    startActivity(new Intent(StartActivity.this, MoreActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
        } else {
            startActivity(new Intent(StartActivity.this, MoreActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Starts loading the interstitial first so it may be ready by the first enable or back press.
     * It then binds every view, attaches the listeners that refreshState does not set, and ends
     * with the first refreshState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_Intrestial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Used only for syncState below, which syncs the toolbar's drawer indicator with the
        // drawer's state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Closing the drawer while "enabledLock" is empty reopens it with a toast, so the settings
        // stay hidden until the lock is on. Any non-empty value, not only "yes", lets it stay
        // closed.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (Prefs.getString(getApplicationContext(), "enabledLock", "").equalsIgnoreCase("")) {
                    drawer.openDrawer(Gravity.START);
                    Toast.makeText(StartActivity.this, "Enable Lock Screen first...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        toggle.syncState();

        navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        //Gesture
        gestureEnableCheck = (CheckedTextView) findViewById(R.id.gesture_enable);
        changeGestureText = (TextView) findViewById(R.id.change_gesture);
        // Dimmed here before the first refresh; refreshState then sets the final alpha from
        // "onstart".
        changeGestureText.setAlpha(0.4f);
        invisibleGestureCheck = (CheckedTextView) findViewById(R.id.invisible);
        colorImage = (CircleImageView) findViewById(R.id.color);
        Resources res = getResources();
        // One decoded bitmap backs two rounded drawables set behind the swatches, so a transparent
        // swatch shows it. The corner radius is twice the 30 dp size: at 320 dpi that is 60 px × 2
        // = 120 px.
        Bitmap src = BitmapFactory.decodeResource(res, R.drawable.trap);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, src);
        dr.setCornerRadius(dipToPx(30, StartActivity.this) * 2);
        colorImage.setBackgroundDrawable(dr);
        colorLayout = (LinearLayout) findViewById(R.id.color_layout);
        //Pattern
        patternEnableCheck = (CheckedTextView) findViewById(R.id.pattern_enable);
        changePatternText = (TextView) findViewById(R.id.change_pattern);
        changePatternText.setAlpha(0.4f);
        invisiblePatternCheck = (CheckedTextView) findViewById(R.id.invisible_pattern);
        patternColorImage = (CircleImageView) findViewById(R.id.pattern_color);
        RoundedBitmapDrawable dr2 = RoundedBitmapDrawableFactory.create(res, src);
        dr2.setCornerRadius(dipToPx(30, StartActivity.this) * 2);
        patternColorImage.setBackgroundDrawable(dr2);
        patternColorLayout = (LinearLayout) findViewById(R.id.pattern_color_layout);
        //Background & Pin
        backgroundText = (TextView) findViewById(R.id.bg);
        pinEnableCheck = (CheckedTextView) findViewById(R.id.pin_enable);
        changePinText = (TextView) findViewById(R.id.change_pin);

        //Recovery
        folderText = (TextView) findViewById(R.id.folder);
        selfieEnableCheck = (CheckedTextView) findViewById(R.id.selfie_enable);
        changePasswordText = (TextView) findViewById(R.id.change_pass);
        // Intruder folder needs a master password, then a challenge (4003) before ShowIntruders
        // opens; without a password, a snackbar asks for one, but unlike the mode checks the view
        // is not scrolled.
        folderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Prefs.getString(getApplicationContext(), "recovery", "").equalsIgnoreCase("")) {

                    Snackbar.make(StartActivity.this.findViewById(android.R.id.content), "Set Master Password First", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else {
                    Intent i = new Intent(StartActivity.this, RecoveryPasswordActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("task", "challenge");
                    startActivityForResult(i, 4003);
                }
            }
        });
        // Flips the selfie check by hand and stores the flag; refreshState reads the flag back
        // into the check.
        selfieEnableCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selfieEnableCheck.isChecked()) {
                    Prefs.putBoolean(getApplicationContext(), "selfie", false);
                    selfieEnableCheck.setChecked(false);
                } else {
                    Prefs.putBoolean(getApplicationContext(), "selfie", true);
                    selfieEnableCheck.setChecked(true);
                }
            }
        });
        // The first use sets the master password (4001, answered by a refresh); later uses change
        // it (4002).
        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Prefs.getString(getApplicationContext(), "recovery", "").equalsIgnoreCase("")) {
                    Intent i = new Intent(StartActivity.this, RecoveryPasswordActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("task", "enable");
                    startActivityForResult(i, 4001);

                } else {
                    Intent i = new Intent(StartActivity.this, RecoveryPasswordActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("task", "change");
                    startActivityForResult(i, 4002);
                }
            }
        });

        // Assigned before the first refreshState, so the switch and button listeners it attaches
        // find them set.
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);
        refreshState();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lockReceiver);
    }


    /**
     * Receives local "admin_lock" broadcasts. A true "lock" extra forces the drawer open, and
     * every broadcast refreshes the screen from Prefs.
     */
    BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();
            // A missing "lock" key reads as false, which skips opening the drawer.
            boolean isLockScreen = b.getBoolean("lock");
            if (isLockScreen) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                drawer.openDrawer(Gravity.START);

            }

            refreshState();

        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered on every start, once: an earlier registration is dropped
        // first. It stays registered while stopped, so an admin change made on the system's
        // screen still refreshes this one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lockReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(lockReceiver,
                new IntentFilter("admin_lock"));
    }
}
