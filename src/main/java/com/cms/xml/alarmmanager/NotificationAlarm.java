/*
 * Works out when the next load-shedding reminder should fire and sets a one-shot RTC_WAKEUP alarm
 * for AlarmNLSBroadcast, which calls scheduleNotification again, forming a chain. The lead time
 * and group come from default SharedPreferences and the schedule from ScheduleDatabase. All three
 * methods build the same request-code-0 PendingIntent, so each replaces or cancels the others'
 * pending alarm.
 */
package com.cms.xml.alarmmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NotificationHelper;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.utils.AppLog;

import java.sql.Date;
import java.util.Calendar;

public class NotificationAlarm {

	private static final String TAG = NotificationAlarm.class.getName();
	public static boolean enabled=true;
	/**
	 * Fires AlarmNLSBroadcast one second from now, replacing any pending reminder because the
	 * PendingIntent matches; failures are silently ignored.
	 */
	public static void scheduleDummyAlarm(Context context){
		try{

			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, 0, new Intent(context,
							AlarmNLSBroadcast.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
			AppLog.i(TAG, "Dummy Alarm Started");
			alarm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+1000, pendingIntent);
		}catch(Exception e){
		
		}
	}
	public static void scheduleNotification(Context context) {


		NotificationAlarm.cancelNotification(context);
		AppLog.i(TAG, "Alarm Notification Started");
		
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, 0, new Intent(context,
							AlarmNLSBroadcast.class),
							PendingIntent.FLAG_UPDATE_CURRENT);

			ScheduleDatabase mDB = new ScheduleDatabase(context);
			mDB.open();

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			AppLog.i(TAG, prefs.getString("notificationtime", "15") + "  Grp : "
					+ prefs.getString("groupselect", "1"));
			// The preference holds minutes as a string, defaulting to "15"; a non-numeric value
			// throws NumberFormatException out of this method.
			long notifiationTime = Long.parseLong(prefs.getString(
					"notificationtime", "15"));

			// Minutes to milliseconds, so 15 becomes 900000.
			notifiationTime *= 60 * 1000;


			String grp = prefs.getString("groupselect", "1");

			LoadSheddingSchedule schedule = mDB.loadSchedule(grp);
			// A non-negative time to the next change marks load shedding as active; the sign is
			// dropped below to get the distance.
			NotificationHelper.loadSheddingActive=(schedule.timeToNextChange()>=0);
			long next = Math.abs(schedule.timeToNextChange());

			Calendar cal = Calendar.getInstance();
			long ct = cal.getTimeInMillis();
			AppLog.i(TAG, "Next :"
					+ LoadSheddingSchedule.formatSqlDate(new Date(ct)) + "  diff : "
							+ LoadSheddingSchedule.formatDuration(next, 1));
			long next_temp = 0;
			// If the change is within the lead time, the alarm fires at the change itself,
			// otherwise lead time before it: with 60 min to go and a 15 min lead the alarm is in
			// 45 min, with 10 min to go it is in 10 min.
			if (next <= notifiationTime) {
				next_temp = next + ct;
				AppLog.i(TAG, notifiationTime + "  Next Alarm Time1");
			} else {
				next_temp = (next - notifiationTime) + ct;
				AppLog.i(TAG, notifiationTime + "  Next Alarm Time2 : ");
			}

			// Round up to the next full minute
			if (((next_temp / 1000) % 60) * 1000 != 0) {
				// Only whole seconds are looked at, so 12:00:37.250 gains 23000 ms and becomes
				// 12:01:00.250.
				next_temp += 60000 - ((next_temp / 1000) % 60) * 1000;
			}

			next = next_temp;
			AppLog.i(TAG, notifiationTime + "  Next Alarm "
					+ LoadSheddingSchedule.formatSqlDate(new Date(next)));

			alarm.set(AlarmManager.RTC_WAKEUP,
					next, pendingIntent);

		
	}

	public static void cancelNotification(Context context) {

		try{
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, 0, new Intent(context,
							AlarmNLSBroadcast.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(pendingIntent);
			AppLog.i(TAG, "Cancelled Alarm Notification");
		}catch(Exception e){
			AppLog.e(TAG, "Failed To Cancle Alarm");
			e.printStackTrace();
		}
	
	}

}
