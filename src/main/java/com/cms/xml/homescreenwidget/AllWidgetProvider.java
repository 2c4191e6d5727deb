/*
 * Keeps a home screen widget that shows, for each schedule group, an on or off indicator and the
 * time left until that group's next change. onReceive starts a repeating one-minute alarm on boot
 * or unlock, re-arms the notification and auto-update alarms on boot or clock changes, and then
 * redraws every placed widget. Each redraw loads each group's time to next change from
 * ScheduleDatabase on an AsyncTask, publishes those times to the static groupTimes, and fills one
 * row per group on the main thread. The minute alarm stops when the last widget is removed, or
 * when the screen is off and the device is locked.
 */
package com.cms.xml.homescreenwidget;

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
import android.view.View;
import android.widget.RemoteViews;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.alarmmanager.AutoUpdateAlarm;
import com.cms.xml.alarmmanager.NotificationAlarm;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.AppLog;

import java.sql.Date;

public class AllWidgetProvider extends AppWidgetProvider {

	final static String logTag = AllWidgetProvider.class.getName();

	/**
	 * Indexed by group number minus one. The background load in updateWidget fills its own times,
	 * which become groupTimes just before its draw; populateGroupViews reads groupTimes.
	 */
	public static long[] groupTimes;
	public static LoadSheddingSchedule[] groups;
	static boolean initialized = false;
	static String lastMessage = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class routes the standard widget actions to onUpdate, onEnabled, onDisabled and
		// onDeleted; the checks below then handle the system broadcasts.
		super.onReceive(context, intent);
		AppLog.i(logTag, " On Recive : " + intent.getAction());
		// Boot or unlock restarts the minute alarm. This undoes the cancel that updateAllWidgets
		// makes while the device is locked. The alarm is only started when at least one widget is
		// placed.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			AppLog.i(logTag, "Alarm Started to Pait Home screen widget");
			if (countWidgets(context) != 0)scheduleUpdates(context);
		}

		// Boot clears alarms, and date or time changes shift their trigger times, so the
		// notification and auto-update alarms are set again, each only if its preference is on.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_DATE_CHANGED)
				|| intent.getAction().equals(Intent.ACTION_TIME_CHANGED))
		{
			AppLog.i(logTag, "On Receive : Broadcast Received Started For Alarm");

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean isnotificationEnable = prefs.getBoolean("enablenotification", false);

			if (isnotificationEnable) {
				NotificationAlarm.scheduleDummyAlarm(context);
			}
			if (prefs.getBoolean("checkautoupdate", false)) {
				AppLog.i(logTag, "On Receive : Auto Update Alarm Started");
				AutoUpdateAlarm.scheduleAutoUpdate(context, 0L);
			}
		}

		// Runs for every received action, including the alarm's own update broadcast, so each tick
		// and each system event redraws the widgets.
		if (countWidgets(context) != 0)
		{
			updateAllWidgets(context);
		}
	}
	
	/**
	 * Starts one asynchronous redraw per placed widget; each redraw finishes later on the main
	 * thread. The screen check below runs right away, before any redraw completes.
	 */
	public static void updateAllWidgets(final Context context) 
	{
		
		ComponentName thisWidget = new ComponentName(context.getPackageName(), AllWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		AppLog.i(logTag, "Total Widgets : " + allWidgetIds.length);
		for (int appWidgetId : allWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
		
		/*************************************** Screen Toggle Detection ********************************************************/
		
		
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		if(!powerManager.isScreenOn())
		{
			AppLog.i(logTag,"Screen Is Off");
			
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// Locked with the screen off: the per-minute broadcasts stop until ACTION_USER_PRESENT
			// reaches onReceive and schedules them again.
			if (km.inKeyguardRestrictedInputMode()) 
			{
				// Device is locked: stop the per-minute updates
				cancelUpdates(context);
			} 
			
		}
		else
		{
			AppLog.i(logTag,"Screen Is On");
			
			
		}
		
		
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Releases each removed widget id through an AppWidgetHost with host id 1.
		AppWidgetHost host = new AppWidgetHost(context, 1);
		for (int i = 0; i < appWidgetIds.length; i++) {
			AppLog.i(logTag, "Widget Removed : " + appWidgetIds[i]);
			host.deleteAppWidgetId(appWidgetIds[i]);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// onEnabled runs when the first instance is placed, so the alarm is set before the first
		// draw.
		scheduleUpdates(context);
		updateAllWidgets(context);
	}

	@Override
	public void onDisabled(Context context) {
		// onDisabled runs when the last instance is removed; the cancel matches the alarm set in
		// scheduleUpdates.
		cancelUpdates(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateAllWidgets(context);
	}

	/**
	 * Builds one RemoteViews for this widget, fills it after a background load, and pushes it with
	 * updateAppWidget. The group count defaults to 7 and takes the stored NLS_TOTAL_GROUPS value
	 * only if that value parses to a non-negative number. Each row slot table in
	 * populateGroupViews has seven entries, so any group past seven throws there; the per-group
	 * catch in postUpdate logs it and skips that group.
	 */
	public static void updateWidget(final Context context, final AppWidgetManager thisAppWidgetManager, final int appWidgetId) {
		int totalGroups = 7;
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			String groupString = SettingsPrefs.getNlsString(context, "NLS_TOTAL_GROUPS");
			int temp = Integer.parseInt(groupString);
			if (temp >= 0)
				totalGroups = temp;
		} catch (Exception e) {
		}
		AppLog.i(logTag, "Total Groups " + totalGroups);

		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.allwidget_layout);

		final int groupCount = totalGroups;

		// Database reads run on the worker thread; view filling and updateAppWidget run in
		// onPostExecute on the main thread.
		new AsyncTask<Context, Void, Void>() {
			Context appContext = null;
			// This task's own times; each draw reads the times of the task that loaded them.
			long[] times;

			protected Void loadInBackground(Context... params) {
				AppLog.i(logTag, "Running Background");
				appContext = params[0];
				groups = new LoadSheddingSchedule[groupCount];
				times = new long[groupCount];
				ScheduleDatabase db = new ScheduleDatabase(appContext);
				db.open();
				for (int i = 0; i < groupCount; i++) {
					db.open();
					// The key is built left to right: i + 1 is added first and then turned into a
					// string, so i = 0 reads group "1".
					times[i] = db.loadSchedule(i + 1 + "").timeToNextChange();
				}
				return null;
			}

			protected void postUpdate(Void t) {
				AppLog.i(logTag, "Running Post");
				// Publishing right before the loop means populateGroupViews reads this task's
				// times, even when tasks for other widgets finished in between.
				groupTimes = times;

				for (int i = 0; i < groupCount; i++) {

					try {
						AppLog.i(logTag, "Group " + (i + 1));
						populateGroupViews(appContext, views, i + 1);
					} catch (Exception e) {
						AppLog.e(logTag, "Error Lodaing Remote views in updateAllViews()");
						e.printStackTrace();
					}
				}

				thisAppWidgetManager.updateAppWidget(appWidgetId, views);
			}

			@Override
			protected Void doInBackground(Context... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				postUpdate(result);
				super.onPostExecute(result);
			}

		}.execute(context);

	}
	
	/**
	 * Counts placed instances of this provider; zero means the alarm and redraw steps are skipped.
	 */
	private int countWidgets(Context context) {
	 ComponentName c = new ComponentName(context, AllWidgetProvider.class);
	 AppWidgetManager wm = AppWidgetManager.getInstance(context);
	 int [] wids = wm.getAppWidgetIds(c);
	 return wids.length; 
	}

	

	/**
	 * Fills the row for one group, with groupNo starting at 1, in the shared RemoteViews. A
	 * negative groupTimes entry selects the off indicator and grey text, and its absolute value is
	 * shown as the duration. A zero or positive entry selects the on indicator with blue and green
	 * text.
	 */
	public static void populateGroupViews(final Context appContext, final RemoteViews views, final int groupNo) {

		// 0 is group no 1

		int[] layouts = { R.id.widget_grouplayout1, R.id.widget_grouplayout2, R.id.widget_grouplayout3,
				R.id.widget_grouplayout4, R.id.widget_grouplayout5, R.id.widget_grouplayout6, R.id.widget_grouplayout7 };
		int[] statuses = { R.id.tv_status1, R.id.tv_status2, R.id.tv_status3, R.id.tv_status4, R.id.tv_status5,
				R.id.tv_status6, R.id.tv_status7 };
		int[] groups = { R.id.tv_group1, R.id.tv_group2, R.id.tv_group3, R.id.tv_group4, R.id.tv_group5, R.id.tv_group6,
				R.id.tv_group7 };
		int[] remainings = { R.id.tv_remaining1, R.id.tv_remaining2, R.id.tv_remaining3, R.id.tv_remaining4,
				R.id.tv_remaining5, R.id.tv_remaining6, R.id.tv_remaining7 };

		long timeToChange = groupTimes[groupNo - 1];

		// Round the remaining time up to a full minute
		if (Math.abs(timeToChange) / 1000 % 60 != 0)
			if (timeToChange < 0)
				timeToChange += -1 * ((60 - Math.abs(timeToChange) / 1000 % 60) * 1000);
			else
				timeToChange += (60 - Math.abs(timeToChange) / 1000 % 60) * 1000;

		String preffirstgroup = PreferenceManager.getDefaultSharedPreferences(appContext).getString("groupselect", "1");

		views.setViewVisibility(R.id.tv_loading, View.GONE);

		views.setViewVisibility(layouts[groupNo - 1], View.VISIBLE);

		try {
			// Clears the border first, because the RemoteViews is reused on every draw and another
			// group may have held the border before. Only the group equal to the "groupselect"
			// preference, which defaults to "1", gets the border.
			views.setInt(groups[groupNo - 1], "setBackgroundResource", 0);
			if (preffirstgroup.equalsIgnoreCase("" + groupNo)) {
				views.setInt(groups[groupNo - 1], "setBackgroundResource", R.drawable.border);
			}
		} catch (Exception ex) {
			AppLog.e(logTag, "Error Setting Background drawable in text view");
		}

		views.setImageViewResource(statuses[groupNo - 1], timeToChange < 0 ? R.drawable.off_indicator
				: R.drawable.on_indicator);

		// These set static fields on NepaliLocalizer, which every later localizeText call also
		// uses.
		NepaliLocalizer.nepaliEnabled = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("nepalilanguage",
				false);
		NepaliLocalizer.unicodeFix = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("unicodefix", false);
		boolean force = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("nepalicustomfont", false);

		String text = groupNo + "";

		// With both Nepali and the custom font preference on, the text is left as is; otherwise it
		// passes through localizeText.
		if (NepaliLocalizer.nepaliEnabled && force) {
			text = groupNo + "";
		} else {
			text = NepaliLocalizer.localizeText(text, appContext);

		}

		views.setTextViewText(groups[groupNo - 1], text + "");

		text = "";
		if (NepaliLocalizer.nepaliEnabled && force) {
			text = LoadSheddingSchedule.formatDuration(Math.abs(timeToChange), 1);
		} else {
			text = NepaliLocalizer.localizeText(LoadSheddingSchedule.formatDuration(Math.abs(timeToChange), 1), appContext);
		}

		views.setTextViewText(remainings[groupNo - 1], text);

		views.setTextColor(groups[groupNo - 1], appContext.getResources().getColor(
				timeToChange < 0 ? R.color.themegrayplus : R.color.brightBlue));
		views.setTextColor(remainings[groupNo - 1], appContext.getResources().getColor(
				timeToChange < 0 ? R.color.themegrayplus : R.color.brightGreen));

		Intent intent = new Intent(appContext, Splashscreen.class);
		intent.putExtra("GOTO", groupNo + "");
		// Request code groupNo - 1 keeps the seven click intents apart, because intents that
		// differ only in extras would share one PendingIntent. FLAG_UPDATE_CURRENT refreshes the
		// GOTO extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, groupNo - 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(layouts[groupNo - 1], pendingIntent);

	}

	public void scheduleUpdates(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AllWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Alarm every minute
		long next = System.currentTimeMillis() + ((60 - (System.currentTimeMillis() / 1000 % 60)) * 1000);
		// RTC_WAKEUP wakes the device for each one-minute tick.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next, 60 * 1000, pendingIntent);
		
		AppLog.i(logTag, "Pait Alarm Set NEXT : " + LoadSheddingSchedule.formatSqlDate(new Date(next)));

	}

	/**
	 * Turn off alarm manager updates.
	 */
	protected static void cancelUpdates(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AllWidgetProvider.class);
		// Must set action since Intents without it are never equivalent to one
		// another
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Same component, action and request code 0 as in scheduleUpdates, so this PendingIntent
		// matches the one the alarm holds.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		AppLog.i("cancelAlarmManager", "Cancelled Alarm. Action = android.appwidget.action.APPWIDGET");
	}

}
