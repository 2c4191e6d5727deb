/*
 * Wraps a background job between an optional blocking progress dialog and the move to the next
 * screen. doInBackground may sync the schedule or start the calendar service. Then, for every mode
 * but the location list, it fills the shared week-date arrays and the per-group schedule array.
 * onPostExecute shows any sync result, opens the main screen and closes the caller, or opens the
 * location list and keeps the caller.
 */
package com.cms.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.service.TithiService;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.ui.LocationListActivity;
import com.cms.xml.ui.MainActivityV2;
import com.cms.xml.ui.ScheduleActivity;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.AppLog;

import java.util.Calendar;

/**
 * Runs one job in the background (update the schedule, load it, or fetch the year's calendar data),
 * then opens the next screen: the main screen, or the location list.
 */
public class ScheduleLoaderTask extends AsyncTask<Void, Void, Void> {

	public static final String TAG = ScheduleLoaderTask.class.getName();
	/**
	 * The modes are compared with ==, so any other value behaves like MODE_VIEW_SCHEDULE: no sync
	 * and no service start, but both loads run.
	 */
	public static int MODE_VIEW_SCHEDULE = 0;
	public static int MODE_UPDATE_SCHEDULE = 1;
	public static int MODE_VIEW_LOCATIONS = 2;
	public static int MODE_MAIN = 3;
	/** Set when a setting changed, so the next view reloads the schedule with it. */
	public static boolean settingsChanged = false;

	private final int mode;
	private final Activity context;
	private String progressMessage;
	private ProgressDialog progressDialog;

	public ScheduleLoaderTask(int mode, Activity context, String progressMessage) {
		this.mode = mode;
		this.context = context;
		this.progressMessage = progressMessage;
	}

	@Override
	protected void onPreExecute() {
		// progressMessage must not be null here. An empty string shows no dialog, and
		// onPostExecute then has nothing to dismiss.
		if (progressMessage.length() > 0) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(progressMessage);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// From here the message only carries a result for the toast.
		progressMessage = null;
		try {
			// Without a network the update mode skips the sync and shows no toast, but the stored
			// schedule is still reloaded below.
			if (mode == MODE_UPDATE_SCHEDULE && ScheduleSync.isNetworkConnected(context)) {
				if (ScheduleSync.syncSchedule(context)) {
					progressMessage = "New Schedule Updated Successfully!";
					context.sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));
				} else {
					progressMessage = "New Schedule Not Found!";
				}
			} else if (mode == MODE_MAIN) {
				context.startService(new Intent(context, TithiService.class).putExtra("year", BsDateConverter.getDatePrefix()));
			}
			if (mode != MODE_VIEW_LOCATIONS) {
				loadWeekDates(context);
				loadScheduleData(context);
				settingsChanged = false;
			}
		} catch (Exception e) {
			// The next screen still opens with whatever was loaded.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The location list opens on top and the caller stays. Every other mode uses CLEAR_TOP, so
		// an existing main screen comes back with the screens above it removed, and the caller
		// finishes.
		if (mode == MODE_VIEW_LOCATIONS) {
			context.startActivity(new Intent(context, LocationListActivity.class));
			context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			if (progressMessage != null) {
				Toast.makeText(context, progressMessage, Toast.LENGTH_LONG).show();
			}
			Intent main = new Intent(context, MainActivityV2.class);
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(main);
			context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			context.finish();
		}
		// Dismissing runs after the caller may already be finishing, so a failure here is only
		// logged.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			AppLog.e(TAG, "ProgressBar error");
		}
	}

	/** Loads the stored schedule of every group into Splashscreen.groupEntries. */
	public static void loadScheduleData(Context context) {
		// Group ids are 1-based strings. With groupsCount 7 the database is asked for "1" to "7",
		// stored at indexes 0 to 6; a count of 0 stores an empty array.
		LoadSheddingSchedule[] entries = new LoadSheddingSchedule[Splashscreen.groupsCount];
		ScheduleDatabase database = new ScheduleDatabase(context);
		for (int i = 0; i < entries.length; i++) {
			// loadSchedule closes the database, so it is opened for every group.
			database.open();
			entries[i] = database.loadSchedule(String.valueOf(i + 1));
		}
		// The new array replaces the old one in a single assignment, so readers see either the old
		// set or the full new one.
		Splashscreen.groupEntries = entries;
	}

	/**
	 * Fills the month, day and year of this week's days, Sunday first, in B.S. or A.D. by the
	 * "dateformat" setting.
	 */
	private static void loadWeekDates(Context context) {
		boolean bs = PreferenceManager.getDefaultSharedPreferences(context).getString("dateformat", "B.S.")
				.equalsIgnoreCase("B.S.");
		Calendar today = DateTimeUtils.nowInNepal();
		for (int i = 0; i < 7; i++) {
			Calendar day = (Calendar) today.clone();
			// Moves back to Sunday, then forward i days. On a Wednesday DAY_OF_WEEK is 4, so i=0
			// adds -3 and i=6 adds 3, giving Sunday to Saturday of the current week.
			day.add(Calendar.DATE, i - (today.get(Calendar.DAY_OF_WEEK) - 1));
			CalendarDate date = new CalendarDate(day);
			if (bs) {
				date = date.toNepali();
			}
			// CalendarDate months start at 1, while monthResId takes an index from 0. The three
			// ScheduleActivity arrays must hold at least seven entries.
			ScheduleActivity.weekMonthNames[i] = NepaliLocalizer.fixUnicodeText(
					context.getString(NepaliLocalizer.monthResId(date.month - 1, context)));
			ScheduleActivity.weekDayNumbers[i] = String.valueOf(date.day);
			ScheduleActivity.weekYears[i] = date.year + (bs ? " B.S." : " A.D.");
		}
	}
}
