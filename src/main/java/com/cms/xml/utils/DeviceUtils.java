/*
 * Reads device state: the battery level as a percentage from the sticky battery broadcast, and the
 * screen width in pixels from an activity's default display.
 */
package com.cms.xml.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.DisplayMetrics;

/**
 * Class which contains some handy utility methods for hacky crap.
 */
public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getName();

    public static int getBatteryPercentage(Context context) {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing to later updates.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is scaled to 0 to 100. Example: level 150 on scale 200 gives 75.0, which
        // rounds to 75.
        float percentage = (float) rawlevel * 100 / scale;
        AppLog.i(TAG, "battery percentage:: " + percentage);
        int result = Math.round(Math.abs(percentage));
        AppLog.i(TAG, "result :: " + result);
        return result;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
