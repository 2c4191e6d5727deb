/*
 * Reads and writes small app settings in SharedPreferences through static calls that each take a
 * Context. Each write ends in commit, which saves to disk synchronously and blocks the caller
 * until it is done. Each getter returns a fixed default when the key is missing.
 */
package com.cms.xml.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over two preference files: "PREF_NLS" for the Nls* keys and "dashboard" for
 * banner state.
 */
public class SettingsPrefs {

    /**
     * Replaces any earlier value under key. If a value of another type is later stored under the
     * same key, the typed getter for the old type throws ClassCastException.
     */
    public static void putNlsString(Context ctx, String key, String value) {
        final SharedPreferences mPrefs = ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static void putNlsInt(Context ctx, String key, int value) {
        final SharedPreferences mPrefs = ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }


    /**
     * Returns an empty string when the key has never been set or has been removed.
     */
    public static String getNlsString(Context ctx, String key) {
        final SharedPreferences mPrefs = ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
        return mPrefs.getString(key, "");
    }


    /**
     * Returns 0 when the key is unset, so a stored 0 and a missing key read the same.
     */
    public static int getNlsInt(Context ctx, String key) {
        final SharedPreferences mPrefs = ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
        return mPrefs.getInt(key, 0);
    }

    public static void putNlsBoolean(Context ctx, String key, boolean value) {
        ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns false for a missing key, so an unset flag reads as off.
     */
    public static boolean getNlsBoolean(final Context ctx, final String key) {
        final SharedPreferences mPrefs = ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
        return mPrefs.getBoolean(key, false);
    }


    /**
     * After removal, each getter falls back to its default for that key.
     */
    public static void removeNls(Context ctx, String key) {

        final SharedPreferences mPrefs = ctx.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * Writes the flag under "isBannerEnabled", using commit like the Nls writers.
     */
    public static void setBannerEnabled(Context ctx, boolean v) {
        ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).edit().putBoolean("isBannerEnabled", v).commit();
    }

    public static void setBannerUrl(Context ctx, String v) {
        ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).edit().putString("banner_url", v).commit();
    }

    public static String getBannerUrl(Context ctx) {
        return ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).getString("banner_url", "");
    }

    public static void setBannerDestUrl(Context ctx, String v) {
        ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).edit().putString("bannerDest_url", v).commit();
    }

    public static String getBannerDestUrl(Context ctx) {
        return ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).getString("bannerDest_url", "");
    }

    /**
     * Stored as an int under "lastBanner", and getLastBanner reads 0 until the first write.
     */
    public static void setLastBanner(Context ctx, int v) {
        ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).edit().putInt("lastBanner", v).commit();
    }

    public static int getLastBanner(Context ctx) {
        return ctx.getSharedPreferences("dashboard", Context.MODE_PRIVATE).getInt("lastBanner", 0);
    }


}
