package com.cms.xml;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * A class to start Alarm for checking Update
 * 
 */
public class AlarmAutoUpdate {



	/**
	 * Start The Alarm
	 * 
	 * @param ctx
	 * @param shiftFromNow delay in milliseconds before the first check
	 */
	public static void startAutoAupate(Context ctx, long shiftFromNow) {
		// Stop Previous Alarm
		cancel(ctx);
		// Start The Alarm
		AlarmManager alarm = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		// This uses the same component and request code 0 as cancel(), so both resolve to one
		// PendingIntent and cancel() can remove this alarm.
		Intent intent = new Intent(ctx, AlarmAutoUpdateBroadcast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Second Alarm Should always be triggered from current time.
		// Check For Auto Update After Every 12 Hours		
		long triggerAfter = AlarmManager.INTERVAL_HALF_DAY;

		Log.d(AlarmAutoUpdate.class.getName() , "Auto Update Alarm Registerd for " + triggerAfter);
		
		// The first check runs shiftFromNow ms after the current wall-clock time and then every 12
		// hours, waking the device.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + shiftFromNow, 
				triggerAfter, pendingIntent);
	}


	/**
	 * Cancle Already Started Alarms
	 */
	public static void cancel(Context ctx) {
		// Failures here are only logged, so callers never see an exception.
		try {
			AlarmManager alarm = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent intentUpdate = new Intent(ctx, AlarmAutoUpdateBroadcast.class);
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(ctx, 0,
					intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(pendingIntentAlarm);
			Log.d(AlarmNLS.class.getName() , "Cancelled Alarm Auto Update");
		} catch (Exception ex) {
			Log.d(AlarmNLS.class.getName() , "Failed To Cancle Alarm auto update");
			ex.printStackTrace();
		}
	}
}
