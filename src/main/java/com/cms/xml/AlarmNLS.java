/*
 * Schedules the single next notification alarm for AlarmNLSBroadcast. Every method builds the same
 * PendingIntent (same component, request code 0), so a new set replaces the old alarm and cancel
 * removes it. startNotfyAlarm reads the lead time and group from default preferences and asks
 * Schedule_DAO for the time until the group's next change. It then sets a one-shot alarm the lead
 * time earlier, rounded up to a whole minute. The receiver calls it again each time, forming a
 * chain.
 */
package com.cms.xml;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.sql.Date;
import java.util.Calendar;

/**
 * A class helper to start alarm
 * 
 */
public class AlarmNLS {

	public static boolean FIRST_ALARM = true;

	/**
	 * This is just a dummy function that triggers Broadcast after 1 second.
	 * 
	 * @param ctx
	 */
	public static void startAlarmDummy(Context ctx) {
		// Any exception here is discarded without a log, so a failed dummy alarm is silent.
		try {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ctx, AlarmNLSBroadcast.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Log.d(AlarmNLS.class.getName(), "Dummy Alarm Started");
			alarm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
					.getTimeInMillis() + 1000, pendingIntent);
			
		} catch (Exception e) {
			
		}
	}


	public static void startNotfyAlarm(Context context) {
		
		//first cancel all the alarm we set
		cancelNLSAlarm(context);
		
		Log.d(AlarmNLS.class.getName(), "Alarm Notification Started");
		// Start The Alarm
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmNLSBroadcast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Get The Group
		Schedule_DAO ndb = new Schedule_DAO(context);
		ndb.open();

		// Get the General Settings
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		Log.d(AlarmNLS.class.getName(), sp.getString("notificationtime", "15") + "  Grp : " + sp.getString("groupselect", "1") );
		// Get The Milli Seconds from the setting in minutes
		long shift = (Long.parseLong(sp.getString("notificationtime", "15"))) * 60L * 1000L;
		// Get The Group
		Group group = ndb.getGroup(sp.getString("groupselect", "1"));
		// A negative diff sets PREVIOUS_STATUS_ON to false, while zero or positive sets it to
		// true. Only the magnitude is used for timing below.
		NotificationHelper.PREVIOUS_STATUS_ON = (group.getNewDiff() < 0) ? false: true;
			
		long diff = Math.abs(group.getNewDiff());
		
		
		long time = Calendar.getInstance().getTimeInMillis();
		
		Log.d(AlarmNLS.class.getName(), "Next :" + Group.formatDates(new Date(time)) + "  diff : " + Group.getCountDownStr(diff, 1));

		// With shift 900000 ms, a diff of 10 minutes puts the alarm at the change itself. A diff
		// of 60 minutes puts it 45 minutes from now, 15 minutes ahead of the change.
		if (diff <= shift) {
			time += diff;
			Log.d(AlarmNLS.class.getName(), shift + "  Next Alarm Time1");
		} else {
			time += diff - shift ;
			Log.d(AlarmNLS.class.getName(), shift + "  Next Alarm Time2 : ");
		}

		// Round up to the next full minute
		if ((time / 1000) % 60 * 1000 != 0) {
			time = time + (60000 - (((time/1000) % 60) * 1000));			
		}
		Log.d(AlarmNLS.class.getName(), shift + "  Next Alarm " + Group.formatDates(new Date(time)));

		alarm.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}


	/**
	 * Cancle Already Started Alarms
	 */
	public static void cancelNLSAlarm(Context ctx) {
		try {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intentUpdate = new Intent(ctx, AlarmNLSBroadcast.class);
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(ctx, 0,
					intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(pendingIntentAlarm);
			Log.d(AlarmNLS.class.getName() , "Cancelled Alarm Notification");
		} catch (Exception ex) {
			Log.d(AlarmNLS.class.getName() , "Failed To Cancle Alarm");
			ex.printStackTrace();
		}
	}
	
	/**
	 * startNotfyAlarm cancels as well, so this amounts to a fresh start.
	 */
	public static void restartNLSAlarm(Context ctx) {
		cancelNLSAlarm(ctx);
		startNotfyAlarm(ctx);
	}
}
