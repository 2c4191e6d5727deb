/*
 * Reads and writes single values in the private preference file "PREF_NLS", the same file
 * Splashscreen reads "EFFDATE" from. Each save opens an editor, writes one key and commits
 * synchronously. Getters return "", 0 or false when a key is absent. savePerfValue with a boolean
 * and savePrefBool store the same way, and getPrefBool and isPrefOn read the same way.
 */
package com.cms.xml;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {

	public static void savePerfValue(Context c,
			String prefName, String prefValue) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(prefName, prefValue);

		// commit() writes before returning; its boolean result is not checked.
		edit.commit();
	}

	public static void savePerfValue(Context c,
			String prefName, boolean prefValue) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(prefName, prefValue);

		edit.commit();
	}

	public static void savePrefValue(Context c, String prefName,
			int prefValue) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(prefName, prefValue);
		edit.commit();
	}

	public static String getPerfValue(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		// The "" default makes Integer.parseInt throw for a missing key, a case that Splashscreen
		// and WidgetConfigActivity catch.
		return sp.getString(key, "");
	}

	public static int getPrefValue(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static boolean getPrefBool(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public static void savePrefBool(Context c, String key,
			boolean prefValue) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, prefValue);
		edit.commit();
	}

	public static boolean isPrefOn(Context c, String key) {
		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		// Reads the same boolean as getPrefBool, with the same false default.
		return sp.getBoolean(key, false);
	}

	public static void remove(Context c, String key) {

		SharedPreferences sp = c.getSharedPreferences(
				"PREF_NLS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Deletes the key, so later reads return the getters' defaults.
		edit.remove(key);

		edit.commit();
	}

}
