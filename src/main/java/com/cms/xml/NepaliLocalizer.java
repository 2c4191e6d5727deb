package com.cms.xml;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Helper class for handling Nepali localization (UI + text).
 */
public class NepaliLocalizer {

	/**
	 * Compared against character codes in swapFixChars, so changing it changes which character
	 * gets moved.
	 */
	public static int swapCharCode = 2367;
	/**
	 * These are process-wide flags. Until loadPreferences runs they stay false, so everything
	 * resolves to English with no Unicode fix.
	 */
	public static boolean nepaliEnabled = false;
	public static boolean unicodeFix = false;

	// region Preference loading

	/**
	 * Load Nepali-related flags from SharedPreferences.
	 */
	public static void loadPreferences(SharedPreferences prefs) {
		nepaliEnabled = prefs.getBoolean("nepalilanguage", false);
		unicodeFix = prefs.getBoolean("unicodefix", false);
	}

	// endregion
	// region Locale helpers

	/**
	 * Apply the correct locale based on the "nepalilanguage" preference.
	 */
	public static void applyLocale(Context context) {
		// Reads the preference directly rather than nepaliEnabled, so the two can disagree until
		// loadPreferences is called again. A context that is not an Activity throws
		// ClassCastException, which is caught and printed, and the locale is left unchanged.
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			Boolean isnepali = prefs.getBoolean("nepalilanguage", false);

			// An empty language code gives a locale with no language, so resource lookup falls
			// back to the default resources.
			String lang = "";

			if (isnepali) {
				lang = "ne";
			} else {
				lang = "";
			}

			Configuration configuration = new Configuration();
			Locale locale = new Locale(lang);
			configuration.locale = locale;

			((Activity) context).getBaseContext().getResources()
					.updateConfiguration(configuration, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// endregion
	// region Month / weekday helpers

	/**
	 * Return the string resource id for a week day.
	 *
	 * @param dayOfWeek day index, 0 (Sunday) to 6 (Saturday)
	 */
	public static int weekdayResId(int dayOfWeek) {
		// Any index outside 0-6 returns -1, which is not a valid resource id; passing it to
		// getString throws Resources.NotFoundException.
		switch (dayOfWeek) {
		case 0:
			return NepaliLocalizer.selectIntByLanguage(R.string.sunday, R.string.sunday_np);

		case 1:
			return NepaliLocalizer.selectIntByLanguage(R.string.monday, R.string.monday_np);
		case 2:
			return NepaliLocalizer.selectIntByLanguage(R.string.tuesday, R.string.tuesday_np);
		case 3:
			return NepaliLocalizer.selectIntByLanguage(R.string.wednesday, R.string.wednesday_np);
		case 4:
			return NepaliLocalizer.selectIntByLanguage(R.string.thursday, R.string.thursday_np);
		case 5:
			return NepaliLocalizer.selectIntByLanguage(R.string.friday, R.string.friday_np);
		case 6:
			return NepaliLocalizer.selectIntByLanguage(R.string.saturday, R.string.saturday_np);

		default:
			return -1;
		}
	}

	/**
	 * Return the "_n" variant string resource id for a week day.
	 */
	public static int weekdayShortResId(int dayOfWeek) {
		switch (dayOfWeek) {
		case 0:
			return NepaliLocalizer.selectIntByLanguage(R.string.sunday_n, R.string.sunday_n_np);
		case 1:
			return NepaliLocalizer.selectIntByLanguage(R.string.monday_n, R.string.monday_n_np);
		case 2:
			return NepaliLocalizer.selectIntByLanguage(R.string.tuesday_n, R.string.tuesday_n_np);
		case 3:
			return NepaliLocalizer.selectIntByLanguage(R.string.wednesday_n, R.string.wednesday_n_np);
		case 4:
			return NepaliLocalizer.selectIntByLanguage(R.string.thursday_n, R.string.thursday_n_np);
		case 5:
			return NepaliLocalizer.selectIntByLanguage(R.string.friday_n, R.string.friday_n_np);
		case 6:
			return NepaliLocalizer.selectIntByLanguage(R.string.saturday_n, R.string.saturday_n_np);
		default:
			return -1;
		}
	}

	/**
	 * Return the month string resource id for a month index (0..11).
	 * Handles both English months and Nepali (B.S.) month names depending on
	 * the "dateformat" preference.
	 */
	public static int monthResId(int month, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default "B.S." selects Nepali month names unless the preference holds another value.
		// The comparison ignores case.
		boolean isBs = prefs.getString("dateformat", "B.S.")
				.equalsIgnoreCase("B.S.");

		if (!isBs) {
			switch (month) {
			case 0:
				return NepaliLocalizer.selectIntByLanguage(R.string.january, R.string.january_np);
			case 1:
				return NepaliLocalizer.selectIntByLanguage(R.string.february, R.string.february_np);
			case 2:
				return NepaliLocalizer.selectIntByLanguage(R.string.march, R.string.march_np);
			case 3:
				return NepaliLocalizer.selectIntByLanguage(R.string.april, R.string.april_np);
			case 4:
				return NepaliLocalizer.selectIntByLanguage(R.string.may, R.string.may_np);
			case 5:
				return NepaliLocalizer.selectIntByLanguage(R.string.june, R.string.june_np);
			case 6:
				return NepaliLocalizer.selectIntByLanguage(R.string.july, R.string.july_np);
			case 7:
				return NepaliLocalizer.selectIntByLanguage(R.string.august, R.string.august_np);
			case 8:
				return NepaliLocalizer.selectIntByLanguage(R.string.september, R.string.september_np);
			case 9:
				return NepaliLocalizer.selectIntByLanguage(R.string.october, R.string.october_np);
			case 10:
				return NepaliLocalizer.selectIntByLanguage(R.string.november, R.string.november_np);
			case 11:
				return NepaliLocalizer.selectIntByLanguage(R.string.december, R.string.december_np);
			default:
				return -1;
			}
		} else {
			switch (month) {
			case 0:
				return NepaliLocalizer.selectIntByLanguage(R.string.baishak, R.string.baishak_np);
			case 1:
				return NepaliLocalizer.selectIntByLanguage(R.string.jesth, R.string.jesth_np);
			case 2:
				return NepaliLocalizer.selectIntByLanguage(R.string.ashard, R.string.ashard_np);
			case 3:
				return NepaliLocalizer.selectIntByLanguage(R.string.shrawn, R.string.shrawn_np);
			case 4:
				return NepaliLocalizer.selectIntByLanguage(R.string.bhadra, R.string.bhadra_np);
			case 5:
				return NepaliLocalizer.selectIntByLanguage(R.string.ashwin, R.string.ashwin_np);
			case 6:
				return NepaliLocalizer.selectIntByLanguage(R.string.kartik, R.string.kartik_np);
			case 7:
				return NepaliLocalizer.selectIntByLanguage(R.string.mangshir, R.string.mangshir_np);
			case 8:
				return NepaliLocalizer.selectIntByLanguage(R.string.poush, R.string.poush_np);
			case 9:
				return NepaliLocalizer.selectIntByLanguage(R.string.margh, R.string.margh_np);
			case 10:
				return NepaliLocalizer.selectIntByLanguage(R.string.falgun, R.string.falgun_np);
			case 11:
				return NepaliLocalizer.selectIntByLanguage(R.string.chaitra, R.string.chaitra_np);
			default:
				return -1;
			}
		}
	}

	// endregion
	// region Digit / number formatting

	/**
	 * Return the resource id for a single digit (0..9).
	 */
	public static int digitResId(int number) {
		switch (number) {
		case 0:
			return NepaliLocalizer.selectIntByLanguage(R.string._0, R.string._0_np);
		case 1:
			return NepaliLocalizer.selectIntByLanguage(R.string._1, R.string._1_np);
		case 2:
			return NepaliLocalizer.selectIntByLanguage(R.string._2, R.string._2_np);
		case 3:
			return NepaliLocalizer.selectIntByLanguage(R.string._3, R.string._3_np);
		case 4:
			return NepaliLocalizer.selectIntByLanguage(R.string._4, R.string._4_np);
		case 5:
			return NepaliLocalizer.selectIntByLanguage(R.string._5, R.string._5_np);
		case 6:
			return NepaliLocalizer.selectIntByLanguage(R.string._6, R.string._6_np);
		case 7:
			return NepaliLocalizer.selectIntByLanguage(R.string._7, R.string._7_np);
		case 8:
			return NepaliLocalizer.selectIntByLanguage(R.string._8, R.string._8_np);
		case 9:
			return NepaliLocalizer.selectIntByLanguage(R.string._9, R.string._9_np);
		default:
			return -1;
		}
	}

	/**
	 * Convert all digits in the given text to Nepali numerals and translate
	 * common AM/PM/B.S./A.D. parts.
	 */
	public static String localizeText(String text, Context context) {
		// With the flag off, text comes back untouched, ASCII digits included.
		if (nepaliEnabled) {
			String newText = "";
			// Integer.parseInt accepts any single character that Character.digit treats as a
			// decimal digit. Anything else throws and is copied unchanged.
			for (int i = 0; i < text.length(); i++) {
				try {
					int digit = Integer.parseInt("" + text.charAt(i));
					newText += context.getResources().getString(digitResId(digit));
				} catch (Exception e) {
					newText += text.charAt(i);
				}
			}
			// Lowercasing lets "AM", "PM", "A.D." and "B.S." match. "am" and "pm" must be replaced
			// before the bare "h" and "m" passes, which replace every remaining occurrence, inside
			// words too.
			text = newText.toLowerCase();
			// Inside this branch nepaliEnabled is true, so selectIntByLanguage always yields the
			// Nepali id.
			text = text
					.replace("am", fixUnicodeText(context.getResources().getString(selectIntByLanguage(R.string.am, R.string.am_np))))
					.replace("pm", fixUnicodeText(context.getResources().getString(selectIntByLanguage(R.string.pm, R.string.pm_np))));

			text = text.replace(
					"a.d.",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.ad, R.string.ad_nep))));
			text = text.replace(
					"b.s.",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.bs, R.string.bs_nep))));
			text = text.replace(
					"h",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.h, R.string.h_np))));
			text = text.replace(
					"m",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.m, R.string.m_np))));
			return text;
		} else {
			return text;
		}
	}

	/**
	 * Same as {@link #localizeText(String, Context)} but uses the alternate
	 * Nepali "h" resource.
	 */
	public static String localizeTextAlt(String text, Context context) {
		if (nepaliEnabled) {
			String newText = "";
			for (int i = 0; i < text.length(); i++) {
				try {
					int digit = Integer.parseInt("" + text.charAt(i));
					newText += context.getResources().getString(digitResId(digit));
				} catch (Exception e) {
					newText += text.charAt(i);
				}
			}
			text = newText.toLowerCase();
			text = text
					.replace("am", fixUnicodeText(context.getResources().getString(selectIntByLanguage(R.string.am, R.string.am_np))))
					.replace("pm", fixUnicodeText(context.getResources().getString(selectIntByLanguage(R.string.pm, R.string.pm_np))));

			text = text.replace(
					"a.d.",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.ad, R.string.ad_nep))));
			text = text.replace(
					"b.s.",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.bs, R.string.bs_nep))));
			// The only difference from localizeText is that hh_np replaces "h".
			text = text
					.replace("h", fixUnicodeText(context.getResources()
							.getString(selectIntByLanguage(R.string.h, R.string.hh_np))));
			text = text.replace(
					"m",
					fixUnicodeText(context.getResources().getString(
							selectIntByLanguage(R.string.m, R.string.m_np))));
			return text;
		} else {
			return text;
		}
	}

	/**
	 * Return the correct int resource id for the current language.
	 */
	public static int selectIntByLanguage(int englishResId, int nepaliResId) {
		return nepaliEnabled ? nepaliResId : englishResId;
	}

	/**
	 * Return one of two strings based on the Nepali setting. Caller must
	 * supply both variants.
	 */
	public static String selectStringByLanguage(String enValue, String npValue) {
		return nepaliEnabled ? npValue : enValue;
	}

	/**
	 * Get a string resource while handling English/Nepali and Unicode fix in
	 * one place.
	 *
	 * @param english true to use English text; false to use Nepali resource id
	 * @param context Android context
	 * @param englishResId english string resource id
	 * @param nepaliResId nepali string resource id
	 */
	public static String getStringOrNepali(boolean english, Context context, int englishResId, int nepaliResId) {
		// english = true ignores nepaliEnabled and skips fixUnicodeText. Otherwise English is
		// still returned while nepaliEnabled is false, and fixUnicodeText then does nothing.
		if (english) {
			return context.getString(englishResId);
		} else {
			String localized = context.getString(selectIntByLanguage(englishResId, nepaliResId));
			return fixUnicodeText(localized);
		}
	}

	/**
	 * Localize a full text string (usually a formatted time/date) if needed.
	 */
	public static String localizeIfNeeded(boolean english, Context context, String text) {
		return english ? text : localizeText(text, context);
	}

	// endregion
	// region Unicode text fix

	/**
	 * Apply the unicode fix for Nepali text (if enabled in settings).
	 */
	public static String fixUnicodeText(String unconvertedtext) {
		// Runs only when both flags are set. split("\\s") splits on single whitespace characters,
		// so runs keep their count, tabs and newlines become spaces, and leading and trailing
		// whitespace is dropped. '#' is turned into a newline only after the split, so it survives
		// as a line-break marker.
		if (nepaliEnabled && unicodeFix) {
			// Step 1: Split on whitespace.
			String[] words = unconvertedtext.split("\\s");
			// Step 2: Apply swapFixChars on each word.
			StringBuffer line = new StringBuffer();
			for (String word : words) {
				line.append(swapFixChars(word)).append(" ");
			}
			// Step 3: Replace '#' with newline and trim.
			String result = line.toString();
			result = result.replace("#", "\n").trim();
			return result;
		} else {
			return unconvertedtext;
		}
	}

	/**
	 * Swap a character with the following one when that one equals
	 * 'swapCharCode'.
	 */
	private static String swapFixChars(String w) {
		// When the next character equals swapCharCode, that character is written first and both are
		// consumed, e.g. "xY" becomes "Yx". Because the pair is skipped, swaps never chain.
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < w.length(); i++) {
			char cur = w.charAt(i);
			if (i < w.length() - 1) {
				char nex = w.charAt(i + 1);
				if (nex == swapCharCode) {
					str.append(nex).append(cur);
					i++;
				} else {
					str.append(cur);
				}
			} else {
				str.append(cur);
			}
		}
		return str.toString();
	}

	// endregion
}
