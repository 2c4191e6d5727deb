/*
 * Arms and cancels the repeating alarm that delivers AlarmAutoUpdateBroadcast. Both methods build
 * the PendingIntent with request code 0 and the same component intent, so cancel matches exactly
 * the alarm that schedule sets.
 */
package com.cms.xml.alarmmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cms.xml.utils.AppLog;

import java.util.Calendar;

public class AutoUpdateAlarm {
	private static final String TAG = AutoUpdateAlarm.class.getName();

	public static void scheduleAutoUpdate(Context context, long delay) {

		// Cancelling first leaves at most one auto-update alarm pending.
		cancelAutoUpdate(context);
		AlarmManager	alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, new Intent(context, AlarmAutoUpdateBroadcast.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AppLog.i(TAG, "Auto Update Alarm Registerd for "+AlarmManager.INTERVAL_HALF_DAY);
		// The first run comes at now plus delay, then repeats every 12 hours; for example a delay
		// of 5 days gives a first run in 5 days, then twice a day.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()
				+ delay, AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
	}

	public static void cancelAutoUpdate(Context context) {
		try{
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, new Intent(context, AlarmAutoUpdateBroadcast.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pendingIntent);
			AppLog.i(TAG, "Cancelled Alarm Auto Update");
		}catch(Exception e){
			AppLog.e(TAG, "Failed To Cancle Alarm auto update");
			e.printStackTrace();
		}
	}
}
