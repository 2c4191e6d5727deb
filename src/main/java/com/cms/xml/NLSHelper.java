/*
 * Picks English or Nepali string resources for weekdays, months, digits and time markers,
 * switching on two static flags that initLanguagePrefs loads from preferences. That call must come
 * before any lookup, or both flags stay false and English text with no reordering is used. adjLang
 * is the single switch point: strToStringRes and choose build on it to convert whole strings, and
 * fixUC can reorder characters of Nepali text through fixUnicodeForWord.
 */
package com.cms.xml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class NLSHelper {
	/**
	 * Set by initLanguagePrefs from "nepalilanguage" and read by adjLang, strToStringRes and
	 * fixUC.
	 */
	static boolean language_nepali = false;
	/**
	 * Set from "unicodefix"; fixUC reorders characters only when this flag and language_nepali are
	 * both true.
	 */
	static boolean shouldFixUnicode = false;
	/**
	 * Character code that fixUnicodeForWord moves in front of the character before it.
	 */
	static int halanta_code = 2367;

	/**
	 * Maps day index 0 (Sunday) through 6 (Saturday) to a resource id in the current language; any
	 * other value yields -1, which is not a usable resource id.
	 */
	public static int dayStringRes(int day) {
		switch (day) {

		case 0:
			return adjLang(R.string.sunday, R.string.sunday_np);
		case 1:
			return adjLang(R.string.monday, R.string.monday_np);
		case 2:
			return adjLang(R.string.tuesday, R.string.tuesday_np);

		case 3:
			return adjLang(R.string.wednesday, R.string.wednesday_np);

		case 4:
			return adjLang(R.string.thursday, R.string.thursday_np);
		case 5:
			return adjLang(R.string.friday, R.string.friday_np);
		case 6:
			return adjLang(R.string.saturday, R.string.saturday_np);

		}
		return -1;
	}

	/**
	 * The "dateformat" preference defaults to "B.S." and is compared ignoring case. A match picks
	 * the Baishak-to-Chaitra names, and any other value picks the January-to-December names.
	 * Indexes outside 0 to 11 give -1.
	 */
	public static int monthsStringRes(int month, Context c) {
		switch (month) {
		case 0:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.baishak, R.string.baishak_np);
			} else {
				return adjLang(R.string.january, R.string.january_np);
			}

		case 1:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.jesth, R.string.jesth_np);
			} else {
				return adjLang(R.string.february, R.string.february_np);
			}

		case 2:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.ashard, R.string.ashard_np);
			} else {
				return adjLang(R.string.march, R.string.march_np);
			}

		case 3:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.shrawn, R.string.shrawn_np);
			} else {
				return adjLang(R.string.april, R.string.april_np);
			}

		case 4:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.bhadra, R.string.bhadra_np);
			} else {
				return adjLang(R.string.may, R.string.may_np);
			}

		case 5:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.ashwin, R.string.ashwin_np);
			} else {
				return adjLang(R.string.june, R.string.june_np);
			}

		case 6:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.kartik, R.string.kartik_np);
			} else {
				return adjLang(R.string.july, R.string.july_np);
			}

		case 7:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.mangshir, R.string.mangshir_np);
			} else {
				return adjLang(R.string.august, R.string.august_np);
			}

		case 8:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.poush, R.string.poush_np);
			} else {
				return adjLang(R.string.september, R.string.september_np);
			}

		case 9:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.margh, R.string.margh_np);
			} else {
				return adjLang(R.string.october, R.string.october_np);
			}

		case 10:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.falgun, R.string.falgun_np);
			} else {
				return adjLang(R.string.november, R.string.november_np);
			}

		case 11:
			if (PreferenceManager
					.getDefaultSharedPreferences(c)
					.getString("dateformat", "B.S.")
					.equalsIgnoreCase("B.S.")) {
				return adjLang(R.string.chaitra, R.string.chaitra_np);
			} else {
				return adjLang(R.string.december, R.string.december_np);
			}

		}
		return -1;

	}

	public static int numStringRes(int number) {
		switch (number) {
		case 0:
			return adjLang(R.string._0, R.string._0_np);
		case 1:
			return adjLang(R.string._1, R.string._1_np);
		case 2:
			return adjLang(R.string._2, R.string._2_np);
		case 3:
			return adjLang(R.string._3, R.string._3_np);
		case 4:
			return adjLang(R.string._4, R.string._4_np);
		case 5:
			return adjLang(R.string._5, R.string._5_np);
		case 6:
			return adjLang(R.string._6, R.string._6_np);
		case 7:
			return adjLang(R.string._7, R.string._7_np);
		case 8:
			return adjLang(R.string._8, R.string._8_np);
		case 9:
			return adjLang(R.string._9, R.string._9_np);
		}
		return -1;
	}

	/**
	 * In Nepali mode the string is rebuilt one character at a time: each digit becomes its Nepali
	 * numeral string, and any character that fails to parse as a digit is copied as it is. In
	 * English mode the input is returned unchanged.
	 */
	public static String strToStringRes(String number, Context context) {
		if (language_nepali == true) {
			String all = "";
			for (int i = 0; i < number.length(); i++) {
				int j = -1;
				try {

					j = Integer.parseInt(number.charAt(i) + "");
					all += context.getResources().getString(numStringRes(j));

				} catch (Exception e) {
					all += "" + number.charAt(i);
				}

			}
			// Lowercasing first lets "AM", "A.D." and similar match the lowercase tokens below.
			all = all.toLowerCase();

			// Multi-letter tokens are replaced before the single letters "h" and "m", so the "m"
			// in "am" and "pm" is used up as part of the whole marker. Example: "10:30 PM" gets
			// Nepali digits for 1, 0, 3 and 0, keeps ":" and the space, and then has "pm" swapped
			// for the Nepali pm string.
			all = all.replace("am",
					NLSHelper.fixUC(context.getResources().getString(
							NLSHelper.adjLang(R.string.am, R.string.am_np))));
			all = all.replace("pm",
					NLSHelper.fixUC(context.getResources().getString(
							NLSHelper.adjLang(R.string.pm, R.string.pm_np))));
			all = all.replace("a.d.",
					NLSHelper.fixUC(context.getResources().getString(
							NLSHelper.adjLang(R.string.ad, R.string.ad_nep))));
			all = all.replace("b.s.",
					NLSHelper.fixUC(context.getResources().getString(
							NLSHelper.adjLang(R.string.bs, R.string.bs_nep))));
			all = all.replace("h", NLSHelper.fixUC(context.getResources()
					.getString(NLSHelper.adjLang(R.string.h, R.string.h_np))));
			all = all.replace("m", NLSHelper.fixUC((context.getResources()
					.getString(NLSHelper.adjLang(R.string.m, R.string.m_np)))));
			return all;
		}

		return number;

	}

	/**
	 * Uses "ne" when the preference is true and leaves the language empty otherwise. con must be
	 * an Activity; any other Context throws ClassCastException, which is caught and printed like
	 * any other failure here.
	 */
	public static void changeLocale(Context con) {
		try {
			String lang = "";
			if (PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
					"nepalilanguage", false))
				lang = "ne";
			Configuration config = new Configuration();
			Locale locale = new Locale(lang);
			config.locale = locale;
			((Activity) con).getBaseContext().getResources()
					.updateConfiguration(config, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the "EFFDATE" value in "PREF_NLS" is "NA", its default when unset, or when
	 * force is true. When online, it copies the selected group (default "1") into
	 * Splashscreen.currentTab before the update task starts. When offline, it opens
	 * ConnectionCheck instead.
	 */
	public static void checkNewSchedule(Context context,boolean force) {

		if(context.getSharedPreferences("PREF_NLS", 0).getString("EFFDATE", "NA").equalsIgnoreCase("NA")||force){
		if (NLSUtil.isInternetOn(context)) {
			Splashscreen.currentTab=PreferenceManager.getDefaultSharedPreferences(context).getString("groupselect","1");
			new ScheduleViewer(ScheduleViewer.UPDATE, (Activity) context,
					"Loading Schedule & Locations...").execute();
		} else
			context.startActivity(new Intent(context, ConnectionCheck.class));
		}

	}

	public static void initLanguagePrefs(SharedPreferences pref) {
		NLSHelper.language_nepali = pref.getBoolean("nepalilanguage", false);
		NLSHelper.shouldFixUnicode = pref.getBoolean("unicodefix", false);

	}

	public static int adjLang(int en, int nep) {
		if (!NLSHelper.language_nepali) {
			return en;
		} else {
			return nep;
		}
	}

	/**
	 * When cond is true the English string is returned without a language switch or fixUC.
	 * Otherwise the current language's string is returned after fixUC.
	 */
	public static String choose(boolean cond, Context context, int en, int nep) {

		return cond ? context.getString(en) : NLSHelper.fixUC(context
				.getString(NLSHelper.adjLang(en, nep)));

	}

	public static String choose(boolean cond, Context context, String num) {

		return cond ? num : NLSHelper.strToStringRes(num, context);

	}

	/**
	 * Splits on single whitespace characters and rejoins with one space, so tabs and line breaks
	 * become spaces while runs of spaces survive as empty words. Afterwards "#" becomes a line
	 * break, and trim drops the trailing space added by the loop.
	 */
	public static String fixUC(String text) {
		if (!language_nepali || !shouldFixUnicode)
			return text;
		String[] arr = text.split("\\s");
		StringBuffer bf = new StringBuffer();
		for (String s : arr) {
			String r = fixUnicodeForWord(s);
			bf.append(r).append(" ");
		}
		text = bf.toString();
		return text.replace("#", "\n").trim();

	}

	// Moves a halanta in front of the character it follows.
	private static String fixUnicodeForWord(String text) {
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (i < text.length() - 1) {
				char nc = text.charAt(i + 1);
				if ((int) nc == halanta_code) {
					// Example: X followed by the marker is emitted as the marker then X. The i++
					// skips the marker so it is not emitted twice; with X, marker, marker, only
					// the first pair swaps.
					bf.append(nc).append(c);
					i++;
				} else {
					bf.append(c);
				}
			} else {
				bf.append(c);
			}
		}
		return bf.toString();
	}

}
