/*
 * Holds one outage interval as start and end Calendars plus their epoch millis, built from a
 * weekday and an "H:mm" time. setStartCalendar must run before setEndCalendar, which compares
 * against start and rolls the end forward a day for periods that cross midnight. toString and
 * displaySchedule format the pair.
 */
package com.cms.xml;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LSDateTime {
	Calendar start = null, end = null;
	/**
	 * -1 until set.
	 */
	long startL=-1, endL=-1;
	final static String NO_LOADSHEDDING = "-No Loadshedding-";
	public String toString(String format) {
		// Both ends use the same pattern and are lowercased, e.g. "hh:mm aaa" gives "06:00 pm -
		// 08:00 pm"; "NA" if either end is unset.
		if(start!=null && end!=null)
			return (new SimpleDateFormat(format).format(start.getTime())+" - "+new SimpleDateFormat(format).format(end.getTime())).toLowerCase();
		else
			return "NA";
	}
	
	/**
	 * Shallow copy: both objects share the same Calendar instances, unlike clone().
	 */
	public LSDateTime cloneMe() {
		LSDateTime lsDateTime = new LSDateTime();
		lsDateTime.start=start;
		lsDateTime.end=end;
		lsDateTime.startL=startL;
		lsDateTime.endL=endL;
		return lsDateTime;
	}
	
	public void setStartCalendar(int dayOfWeek, String time) {
		Calendar startCal = (NLSCal.getNepalCal());
		// time must contain a colon with numbers on both sides, or parsing throws.
		startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
		startCal.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
		startCal.set(Calendar.SECOND, 0);
		// dayOfWeek counts from 0 for Sunday while Calendar counts from 1, hence the -1; on a
		// Wednesday (4), dayOfWeek 5 gives diff 2, moving to Friday.
		int diff = (dayOfWeek)-(NLSCal.getNepalCal().get(Calendar.DAY_OF_WEEK)-1);
		startCal.add(Calendar.DATE, diff);
		start=startCal;
		startL=startCal.getTimeInMillis();
	}
	
	public void setEndCalendar(int dayOfWeek, String time) {
		Calendar endCal = (NLSCal.getNepalCal());
        Group.formatDate(endCal);
		endCal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time.split(":")[0]));
		endCal.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
		endCal.set(Calendar.SECOND, 59);
		int diff = (dayOfWeek)-(NLSCal.getNepalCal().get(Calendar.DAY_OF_WEEK)-1);
		endCal.add(Calendar.DATE, diff);
		// start must already be set. E.g. start 22:00 and end 02:00 on the same day moves the end
		// to the next day.
		if(endCal.getTimeInMillis()<start.getTimeInMillis())
			endCal.add(Calendar.DATE, 1);
		end=endCal;
		endL=endCal.getTimeInMillis();
	}
	
	public static void displaySchedule(Calendar s, Calendar e) {
		String schedule =  " * "+new SimpleDateFormat("d/MMM/yyyy hh:mm aaa").format(s.getTime())+" - "+new SimpleDateFormat("d/MMM/yyyy hh:mm aaa").format(e.getTime())+" * ";
		Log.d(LSDateTime.class.getName(), schedule);
	}
	
	public void displaySchedule() {
		displaySchedule(start, end);
	}
	
	@Override
	public LSDateTime clone() {
		LSDateTime lst = new LSDateTime();
		if(this.start!=null && this.end!=null)
		{
			// Copies the calendars; startL and endL are not copied and stay -1.
			lst.start = (Calendar) this.start.clone();
			lst.end = (Calendar) this.end.clone();
		}
		else {
			lst.end=null; lst.start=null;
		}
		return lst;
	}
}
