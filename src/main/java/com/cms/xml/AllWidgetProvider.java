/*
 * Drives a home-screen widget that shows one row per schedule group, each with an on/off indicator
 * and a countdown, and repaints it on a repeating one-minute alarm. Broadcasts arrive in
 * onReceive, which starts or cancels the alarm and calls paintWidget. paintWidget runs
 * updateAppWidget for each placed instance. updateAppWidget loads each group's time difference off
 * the main thread, publishes the times in the static diff array, then calls updateAllViews once
 * per group to fill one shared RemoteViews before pushing it. The alarm is cancelled while the
 * screen is off and locked, and is started again on unlock or boot.
 */
package com.cms.xml;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.sql.Date;

public class AllWidgetProvider extends AppWidgetProvider {

	static final String TAG = AllWidgetProvider.class.getName();
	public static Group[] grp;
	public static long[] diff;
	static boolean PREVIOUS_STATUS = false;
	static String strWidgetText = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.d(TAG, " On Recive : " + intent.getAction());

		// Boot and unlock restart the minute alarm, which paintWidget cancels while the device is
		// locked with the screen off. With no placed widget the alarm is not started.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(
						Intent.ACTION_USER_PRESENT)) {
			Log.d(AllWidgetProvider.class.getName(),
					"Alarm Started to Pait Home screen widget");

			if (widgetsInstalled(context) != 0)

				startAlarm(context);

		}

		// Boot, date changes and clock changes also re-arm the notification and auto-update
		// alarms. Each is re-armed only when its preference is on, and both preferences default to
		// false.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(
						Intent.ACTION_DATE_CHANGED)
				|| intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {

			Log.d(AllWidgetProvider.class.getName(),
					"On Receive : Broadcast Received Started For Alarm");
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (sharedPrefs.getBoolean("enablenotification", false))
				AlarmNLS.startAlarmDummy(context);
			if (sharedPrefs.getBoolean("checkautoupdate", false)) {
				Log.d(AllWidgetProvider.class.getName(),
						"On Receive : Auto Update Alarm Started");
				AlarmAutoUpdate.startAutoAupate(context, 0L);
			}

		}

		// The alarm's update broadcast carries no widget id extras, so the base class does not
		// pass it to onUpdate. This call is what repaints on each alarm tick and for any other
		// received action.
		if (widgetsInstalled(context) != 0)

			paintWidget(context);
	}

	/**
	 * Repaints every placed instance. It then stops the minute alarm if the screen is off and the
	 * keyguard is active, so ticks stop while the widget cannot be seen; ACTION_USER_PRESENT in
	 * onReceive starts the alarm again.
	 */
	public static void paintWidget(Context context) {
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
				AllWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		Log.d(AllWidgetProvider.class.getName(),
				"Total Widgets : "+appWidgetIds.length);
		for (int widgetID : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, widgetID);
		}

		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (!powerManager.isScreenOn()) {
			Log.d(AllWidgetProvider.class.getName(), "Screen Is Off");
			KeyguardManager myKM = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (myKM.inKeyguardRestrictedInputMode()) {
				// it is locked
				cancelAlarmManager(context);

			}
		}

		else
			Log.d(AllWidgetProvider.class.getName(), "Screen Is On");

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Releases each removed id through an AppWidgetHost with host id 1.
		AppWidgetHost AWH=new AppWidgetHost(context, 1);
		for(int i=0;i<appWidgetIds.length;i++)
			{
			Log.d(TAG, "Widget Removed : "+appWidgetIds[i]);
			AWH.deleteAppWidgetId(appWidgetIds[i]);
			}
	}

	@Override
	public void onEnabled(Context context) {
		// Called when the first instance is placed: it arms the alarm and draws at once instead of
		// waiting for the first tick.
		startAlarm(context);
		paintWidget(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Called after the last instance is removed. The matching PendingIntent lets this cancel
		// the alarm that startAlarm set.
		cancelAlarmManager(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		paintWidget(context);

	}

	public static void updateAppWidget(final Context context,
			final AppWidgetManager appWidgetManager, final int appWidgetId) {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The group count comes from the NLS_TOTAL_GROUPS preference. A value that fails to parse
		// or is below zero falls back to 7, which matches the seven rows updateAllViews has ids
		// for. Zero is kept and draws no groups.
		int GROUPS_COUNTS = 7;

		try {
			GROUPS_COUNTS = Integer.parseInt(SharedPrefHelper.getPerfValue(
					context, "NLS_TOTAL_GROUPS"));
			if (GROUPS_COUNTS < 0)
				GROUPS_COUNTS = 7;
		} catch (Exception e) {
			GROUPS_COUNTS = 7;

		}
		Log.d(TAG, "Total Groups " + GROUPS_COUNTS);

		// One RemoteViews collects the changes for all groups and is sent once in onPostExecute,
		// so each repaint gives the widget a single update.
		final RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.allwidget_layout);

		final int totGroups = GROUPS_COUNTS;

		new AsyncTask<Context, Void, Void>() {
			Context context = null;
			// This task's own times; each draw reads the times of the task that loaded them.
			long[] times;

			@Override
			protected Void doInBackground(Context... params) {
				Log.d(TAG, "Running Background");
				context = params[0];
				grp = new Group[totGroups];
				times = new long[totGroups];

				Schedule_DAO dao = new Schedule_DAO(context);
				dao.open();
				for (int i = 0; i < totGroups; i++) {

					dao.open();

					// Group ids are the strings "1" to "n", and times[i] belongs to group i+1.
					times[i] = dao.getGroup("" + (i + 1)).getNewDiff();

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.d(TAG, "Running Post");
				// diff must be assigned before the loop, because updateAllViews reads diff[group -
				// 1] instead of taking the times as a parameter.
				diff = times;
				for (int i = 0; i < totGroups; i++)
					try {

						Log.d(TAG, "Group " + (i + 1));
						updateAllViews(context, updateViews, (i + 1));
					} catch (Exception e) {
						Log.d(TAG, "Error Lodaing Remote views in updateAllViews()");
						e.printStackTrace();
					}
				appWidgetManager.updateAppWidget(appWidgetId, updateViews);
				super.onPostExecute(result);
			}

		}.execute(context);
	}

	public static void updateAllViews(Context context, RemoteViews updateViews,
			int group) {

		int[] each_layout = new int[] { R.id.widget_grouplayout1,
				R.id.widget_grouplayout2, R.id.widget_grouplayout3,
				R.id.widget_grouplayout4, R.id.widget_grouplayout5,
				R.id.widget_grouplayout6, R.id.widget_grouplayout7 };

		int[] tv_status = new int[] { R.id.tv_status1, R.id.tv_status2,
				R.id.tv_status3, R.id.tv_status4, R.id.tv_status5,
				R.id.tv_status6, R.id.tv_status7 };

		int[] tv_group = new int[] { R.id.tv_group1, R.id.tv_group2,
				R.id.tv_group3, R.id.tv_group4, R.id.tv_group5, R.id.tv_group6,
				R.id.tv_group7 };

		int[] tv_remaining = new int[] { R.id.tv_remaining1, R.id.tv_remaining2,
				R.id.tv_remaining3, R.id.tv_remaining4, R.id.tv_remaining5,
				R.id.tv_remaining6, R.id.tv_remaining7 };

		// The rounding below works like this: 90,500 ms is 90 whole seconds, 30 past the minute,
		// so 30,000 is added to give 120,500, and -90,500 becomes -120,500. Sub-second
		// milliseconds are kept, and an exact minute such as 60,000 is left unchanged.
		long diffTime = diff[group - 1];

		// round leftover seconds away from zero to a whole minute
		if ((Math.abs(diffTime) / 1000) % 60 != 0)
			diffTime = (diffTime < 0) ? (diffTime + ((60L - (Math
					.abs(diffTime) / 1000) % 60) * -1L * 1000)) : (diffTime + ((60L - (Math
					.abs(diffTime) / 1000) % 60) * 1000));

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String groupID = sharedPrefs.getString("groupselect", "1");

		// hide the loading text
		updateViews.setViewVisibility(R.id.tv_loading, View.GONE);
		// visible main layout
		updateViews.setViewVisibility(each_layout[group - 1], View.VISIBLE);

		// apply shape to selected group text
		try {

			// The border is cleared first, so only the row matching the groupselect preference
			// (which defaults to "1") shows it.
			updateViews.setInt(tv_group[group - 1], "setBackgroundResource", 0);
			if (groupID.equalsIgnoreCase(group + ""))
				updateViews.setInt(tv_group[group - 1], "setBackgroundResource",
						R.drawable.border);
		} catch (Exception e) {
			Log.d(TAG, "Error Setting Background drawable in text view");
		}

		// A negative difference shows the off indicator with grey text. Zero or positive shows the
		// on indicator with blue group text and green countdown text.
		updateViews.setImageViewResource(tv_status[group - 1], (diffTime < 0) ? R.drawable.off_indicator
				: R.drawable.on_indicator);

		boolean language_nepali = PreferenceManager.getDefaultSharedPreferences(
				context)
				.getBoolean("nepalilanguage", false);
		// The language and unicode flags are stored as static fields on NLSHelper before the
		// strToStringRes calls below.
		NLSHelper.language_nepali = language_nepali;

		boolean shouldFixUnicode = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"unicodefix", false);
		NLSHelper.shouldFixUnicode = shouldFixUnicode;
		
		boolean shouldUseCustomFonts = PreferenceManager.getDefaultSharedPreferences(
				context)
				.getBoolean("nepalicustomfont",
						false);
		
		String tempStr;
	
		
		// With Nepali and custom fonts both on, the plain digits are sent unconverted. Otherwise
		// strToStringRes converts them using the context.
		if (NLSHelper.language_nepali && shouldUseCustomFonts)
			tempStr = group+"";
		else
			tempStr = NLSHelper.strToStringRes(group + "",
				context);
		updateViews.setTextViewText(tv_group[group - 1],
				tempStr + "");

		// The countdown shows only the magnitude; the sign is carried by the indicator and the
		// colours.
		if (NLSHelper.language_nepali && shouldUseCustomFonts)
			tempStr = Group.getCountDownStr(Math.abs(diffTime), 1);
		else
			tempStr = NLSHelper.strToStringRes(
					Group.getCountDownStr(Math.abs(diffTime), 1), context);
		
		
		updateViews.setTextViewText(tv_remaining[group - 1],
				tempStr);
		updateViews.setTextColor(
				tv_group[group - 1],
				context.getResources().getColor(
						(diffTime < 0) ? R.color.themegrayplus
								: R.color.brightBlue));
		updateViews.setTextColor(
				tv_remaining[group - 1],
				context.getResources().getColor(
						(diffTime < 0) ? R.color.themegrayplus
								: R.color.brightGreen));

		// Tapping a row opens Splashscreen with the group number as the GOTO extra.
		Intent intentnew = new Intent(context, Splashscreen.class);
		intentnew.putExtra("GOTO", group + "");
		
		
		// The request code group - 1 keeps each row's PendingIntent distinct, because extras do
		// not count when PendingIntents are matched. With one shared code, FLAG_UPDATE_CURRENT
		// would leave every row carrying the last group's extra.
		updateViews.setOnClickPendingIntent(

		each_layout[group - 1],
				PendingIntent.getActivity(context, group - 1, intentnew,
						PendingIntent.FLAG_UPDATE_CURRENT));

	}

	/**
	 * Returns the number of placed instances of this provider. onReceive skips starting the alarm
	 * and painting when it is zero.
	 */
	private int widgetsInstalled(Context context) {
		ComponentName thisWidget = new ComponentName(context, AllWidgetProvider.class);

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		return mgr.getAppWidgetIds(thisWidget).length;
	}

	/**
	 * Arms a repeating RTC_WAKEUP alarm that sends APPWIDGET_UPDATE to this provider every 60
	 * seconds, starting at the next minute boundary. Request code 0 with FLAG_UPDATE_CURRENT makes
	 * repeated calls replace the same alarm instead of adding another.
	 */
	public void startAlarm(Context c) {
		AlarmManager alarmManager = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		long pairseconds = (60L);
		Intent intentUpdate = new Intent(c, AllWidgetProvider.class);
		intentUpdate.setAction("android.appwidget.action.APPWIDGET_UPDATE");

		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(c, 0,
				intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

		// For example, at 45.3 s past the minute, 45 whole seconds give 15,000 ms to add, so the
		// alarm fires 0.3 s past the next minute. Exactly on a minute, a full 60,000 ms is added.
		long nextEvent = (System.currentTimeMillis() + ((60L - ((System
				.currentTimeMillis() / 1000) % 60)) * 1000));

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextEvent, pairseconds * 1000,
				pendingIntentAlarm);

		Log.d(AllWidgetProvider.class.getName(),"Pait Alarm Set NEXT : " + Group.formatDates(new Date(nextEvent)));

	}

	protected static void cancelAlarmManager(Context context) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intentUpdate = new Intent(context, AllWidgetProvider.class);
		intentUpdate.setAction("android.appwidget.action.APPWIDGET_UPDATE");

		// This is built the same way as in startAlarm, so the intents match and cancel removes
		// that alarm.
		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0,
				intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.cancel(pendingIntentAlarm);
		Log.d("cancelAlarmManager",
				"Cancelled Alarm. Action = android.appwidget.action.APPWIDGET");
	}

}
