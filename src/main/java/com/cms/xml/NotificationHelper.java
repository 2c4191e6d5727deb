/*
 * Builds and posts status-bar notifications about the selected load-shedding group's next change,
 * and tapping any of them opens Splashscreen. sendNotification is the general builder and uses
 * full system defaults. sendLoadSheddingNotification reads the group and the user's settings from
 * the default SharedPreferences, then loads that group's schedule from ScheduleDatabase. It posts
 * only at the configured lead time or at the change itself. sendBatteryNotification builds a
 * countdown text and hands it to sendNotification. Outside the zero-minute case, the sign of
 * timeToNextChange picks the wording and icon: below zero means the next change is lights on.
 */
package com.cms.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.DeviceUtils;

import java.sql.Date;
import java.util.Calendar;

public class NotificationHelper {

	public static int notificationCount = 1;
	public static boolean loadSheddingActive = false;

	/**
	 * Posts under the caller's notificationID, so a later call with the same ID replaces the
	 * earlier notification. DEFAULT_ALL turns on the system default sound, vibration and lights,
	 * and auto-cancel removes the notification once it is tapped.
	 */
	public static void sendNotification(Context context, String title,
			String message, int icon, int notificationID) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(icon).setContentTitle(title)
				.setContentText(message);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);

		mBuilder.setAutoCancel(true);
		Intent resultIntent = new Intent(context, Splashscreen.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, 0);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationID, mBuilder.build());

	}

	/**
	 * Posts only when enablenotification is on and the rounded minutes to the next change equal
	 * the notificationtime preference or are zero. A non-null msg replaces the computed text. The
	 * ID is always 0, so each post replaces the previous one.
	 */
	public static void sendLoadSheddingNotification(Context context, String msg,
			boolean notifySound) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String groupID = prefs.getString("groupselect", "1");
		Log.d(NotificationHelper.class.getName(),
				"Sending Notification......." + groupID);
		// check if notification is required
		ScheduleDatabase database = new ScheduleDatabase(context);
		database.open();
		LoadSheddingSchedule grp = database.loadSchedule(groupID);

		long diffTime = grp.timeToNextChange();
		// diffTime is in milliseconds, and dividing by 1000 truncates it to whole seconds before
		// rounding to minutes. Example: -899,500 ms gives 899 s, which is 14.98 and rounds to 15.
		// Any value from 870 to 929 seconds rounds to 15, so with the default of 15 the lead-time
		// message matches throughout that window.
		int mins = (int) Math.round(Math.abs((diffTime / 1000)) / 60.0);
		Log.d(NotificationHelper.class.getName(),
				"Next :"
						+ LoadSheddingSchedule.formatSqlDate(new Date(Calendar
								.getInstance().getTimeInMillis()))
						+ "  diff : " + LoadSheddingSchedule.formatDuration(diffTime, 1)
						+ " Min :" + mins);

		// The preference is stored as text and must parse as a decimal integer.
		int prefNotificationTime = Integer.parseInt(prefs.getString(
				"notificationtime", "15"));
		// check if notification is required
		if (prefs.getBoolean("enablenotification", false)) {

			if (mins == prefNotificationTime || mins == 0) {

				int icon;
				String text = "    - ";
				if (diffTime < 0) {
					icon = R.drawable.bulb_on;
				} else {
					icon = R.drawable.bulb_off_1;
				}
				boolean soundNotification = prefs.getBoolean(
						"enablenotificationsound", true);
				boolean vibrateNotification = prefs.getBoolean(
						"enablenotificationvibrate", true);
				boolean errorled = prefs.getBoolean(
						"enablenotificationled", true);

				// when minutes to go
				if (mins == prefNotificationTime) {
					text = prefNotificationTime
							+ " min Remaining for "
							+ (diffTime < 0 ? "Lights ON"
									: "Lights OFF");
				} else if (mins == 0) {
					// At zero the message and icon come from loadSheddingActive, which the alarm
					// sets to the status before this change.
					if (loadSheddingActive == false) {
						text = "Congrats! LoadShedding Ended";
					} else {
						text = "Sorry! LoadShedding Started";
					}
					if (loadSheddingActive == false) {
						icon = R.drawable.bulb_on;
					} else {
						icon = R.drawable.bulb_off_1;
					}
					// At the change itself the notification is posted with no sound, vibration or
					// LED.
					soundNotification = vibrateNotification = errorled = false;
				}

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
						.setSmallIcon(icon).setTicker("Load Shedding Notification")
						.setWhen(System.currentTimeMillis());

				// if user wants sounds then set sound else dont set
				notification.setDefaults(0);
				// The stored sound name defaults to the string form of the system default
				// notification sound URI.
				Uri soundURI = Uri
						.parse(PreferenceManager.getDefaultSharedPreferences(
								context).getString(
								"notificationsoundname",
								android.provider.Settings.System.DEFAULT_NOTIFICATION_URI
										.toString()));
				if (soundURI != null & soundNotification) {
					notification.setSound(soundURI);
				}
				if (vibrateNotification) {
					notification.setDefaults(Notification.DEFAULT_VIBRATE);
				}
				// The LED blinks 500 ms on and 500 ms off. It is white when lights come on next
				// and green otherwise.
				if ((errorled) == true) {
					if (diffTime < 0) {
						int colors = Color.WHITE;
						notification.setLights(colors, 500, 500);
					} else {
						int colors = Color.GREEN;
						notification.setLights(colors, 500, 500);
					}

				}
				// Hide the notification after its selected
				notification.setAutoCancel(true);

				Intent intent = new Intent(context, Splashscreen.class);
				@SuppressWarnings("deprecation")
				PendingIntent note = PendingIntent.getActivity(context, 0,
						intent, 0);

				if (msg != null) {
					text = msg;
				}
				notification.setContentTitle("Nepal Load Shedding Schedule").setContentText(text).setContentIntent(note);
				notification.setNumber(1);
				notificationManager.notify(0, notification.build());
			}
		}
	}


	/**
	 * Reminds to charge the phone before the chosen group's next change, with the battery level.
	 */
	public static void sendBatteryNotification(Context context) {
		// Sends regardless of the enablenotification preference and the minutes left. A negative
		// diffTime is made positive before formatting. Posting with ID 1 keeps this notification
		// separate from the load-shedding one posted with ID 0.
		String groupID = PreferenceManager.getDefaultSharedPreferences(context).getString("groupselect", "1");
		ScheduleDatabase database = new ScheduleDatabase(context);
		database.open();
		long diffTime = database.loadSchedule(groupID).timeToNextChange();
		String text = "Battery " + DeviceUtils.getBatteryPercentage(context) + "% : "
				+ LoadSheddingSchedule.formatDuration(Math.abs(diffTime), 2) + " Remaining for "
				+ (diffTime < 0 ? "Lights ON" : "Lights OFF");
		sendNotification(context, "Battery Reminder", text, diffTime < 0 ? R.drawable.bulb_on : R.drawable.bulb_off_1, 1);
	}

}
