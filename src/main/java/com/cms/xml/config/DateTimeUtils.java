/*
 * Reports the current time as wall-clock time in a fixed default zone, formats weekday names, and
 * picks a month name from either of two name tables according to a saved preference.
 */
package com.cms.xml.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cms.xml.utils.DayNames;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
	static String logTag = DateTimeUtils.class.getName();
	public static String defaultZone = "Asia/Kathmandu";
	public static String timeFormat = "hh:mm aa";

	/**
	 * @return Current time shifted into the default zone.
	 */
	public static Calendar nowInNepal() {
		// Prefixing with "" turns a null zone ID into the text "null", so the comparison below
		// cannot throw.
		String timeZId = "" + TimeZone.getDefault().getID();
		if (timeZId.equalsIgnoreCase(defaultZone))
			return Calendar.getInstance();
		return convertToZone(Calendar.getInstance(), defaultZone);
	}

	/**
	 * @param time The time to convert to a different time zone.
	 * @param zoneId The time zone to convert the specified <code>time</code>
	 * @return Returns a new Calendar of the time zone.
	 */
	public static Calendar convertToZone(Calendar time, String zoneId) {
		TimeZone tz = TimeZone.getTimeZone(zoneId);
		Calendar _cal = Calendar.getInstance();
		//find diff offset
		long onGoingOffset = time.getTimeInMillis() + tz.getOffset(time.getTimeInMillis())
				- TimeZone.getDefault().getOffset(time.getTimeInMillis());
		_cal.setTimeInMillis(onGoingOffset);
		return _cal;
	}
	
	/**
	 * @param mydate The date to format.
	 * @return Returns the short name of the week day.
	 */
	public static String formatDayOfWeek(Date mydate) {
		// "E" gives the short weekday name in the default locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "E" );
		return simpleDateFormat.format( mydate );

	}
	
	/**
	 * @param month Index of the month, 0 for the first.
	 * @param ctx Context used to read the date format preference.
	 * @return Returns the month name for the selected date format.
	 */
	public static String getMonthName(int month, Context ctx) {
		
		// When no preference is saved, the value is "B.S.". The month index goes into the array
		// directly, so it must be within that array's bounds.
		String dformat = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dateformat", "B.S.");
		return dformat.equalsIgnoreCase("B.S.") ? DayNames.bsMonthNames[month]:DayNames.adMonthNames[month];

	}
	

}
