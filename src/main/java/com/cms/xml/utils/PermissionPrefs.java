/*
 * Stores and reads one boolean flag about camera permission, kept under
 * KEY_ACCESS_CAMERA_PERMISSION in the private pref_permission preferences file. It holds only what
 * callers write and does not query the system. An unset flag reads as false.
 */
package com.cms.xml.utils;

import android.content.Context;

public class PermissionPrefs {
    public static final String PREF_PERMISSION = "pref_permission";
    public static final String KEY_ACCESS_CAMERA_PERMISSION = "key_access_camera_permission";
    public static void setCameraPermissionGranted(final Context context, final boolean isGranted) {
        context.getSharedPreferences(PREF_PERMISSION, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACCESS_CAMERA_PERMISSION, isGranted)
            .apply();
    }

    public static boolean isCameraPermissionGranted(final Context context) {
        return context.getSharedPreferences(PREF_PERMISSION, Context.MODE_PRIVATE)
            .getBoolean(KEY_ACCESS_CAMERA_PERMISSION, false);
    }
}
