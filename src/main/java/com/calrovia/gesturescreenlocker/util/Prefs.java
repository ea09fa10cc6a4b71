/*
 * Wraps the default SharedPreferences of the application context in typed getters and setters.
 * Every put writes through apply, so the file is saved in the background while later gets in the
 * same process already see the new value.
 */
package com.calrovia.gesturescreenlocker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences. An unset int reads as -1 and an unset
 * boolean as false.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means that a view, service or activity context all
        // reach the same store.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
