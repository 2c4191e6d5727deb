/*
 * Runs one of three schedule operations off the UI thread, chosen by the operation code given to
 * the constructor, then opens the matching screen on the UI thread. onPreExecute shows a spinner
 * only when a non-empty message was given. doInBackground clears that message, and only a
 * successful or failed update can set it again, so onPostExecute toasts only an update outcome.
 * The background work fills static arrays on Splashscreen and ScheduleFragmentTabsPager that those
 * screens read. The static forceReload flag makes the next VIEW_GROUPS run rebuild both the date
 * and group caches, and that run resets it.
 */
package com.cms.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleViewer extends AsyncTask<Void, Void, Void> {
	public static final String TAG = ScheduleViewer.class.getName();
	public ProgressDialog progressBar = null;
	private final Activity context;
	private String progressMessage = "";
	public static int VIEW_GROUPS = 0;
	public static int UPDATE = 1;
	public static int VIEW_LOCATION = 2;
	private int OPERATION_TYPE = VIEW_GROUPS;
	/**
	 * When true, the next VIEW_GROUPS run rebuilds dates and groups even if they are already
	 * cached.
	 */
	public static boolean forceReload = false;

	public ScheduleViewer(int OperationType, Activity ctx, String pMessage) {
		OPERATION_TYPE = OperationType;
		context = ctx;
		progressMessage = pMessage;
	}

	/**
	 * Does nothing without a connection, which leaves progressMessage null so no toast is shown.
	 * On success it broadcasts "NLS_USER_PREFERENCE_CHANGED" so listeners can refresh from the new
	 * data.
	 */
	private void updateSchedule() {
		if (NLSUtil.isInternetOn(context)) {
			if (NLSUtil.loadScheduleIntoSQLite(context)) {
				progressMessage = "New Schedule Updated Successfully!";
				context.sendBroadcast(new Intent().setAction("NLS_USER_PREFERENCE_CHANGED"));

			} else {
				progressMessage = "New Schedule Not Found!";
			}
		}
	}

	/**
	 * Replaces the shared array with a new one sized by GROUPS_COUNTS and fills slot i with group
	 * id i+1, so a count of 7 loads ids "1" to "7". open() is called again on each pass because
	 * getGroup closes the database after its query.
	 */
	public static void loadGroups(Context ctx) throws Exception {
		Splashscreen.grps = new Group[Splashscreen.GROUPS_COUNTS];
		Schedule_DAO dao = new Schedule_DAO(ctx);
		dao.open();
		for (int i = 0; i < Splashscreen.grps.length; i++) {
			dao.open();
			String id = (i + 1) + "";
			Splashscreen.grps[i] = dao.getGroup(id);
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressMessage.length() > 0) {
			showProgressDialog();
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		// After this, only updateSchedule can give onPostExecute a message to toast.
		progressMessage = null;
		try {
			if (OPERATION_TYPE == UPDATE) {
				Log.d(ScheduleViewer.class.getName(),
						"doBackground : Update Schedule");
				updateSchedule();
				// After an update, both caches are rebuilt unconditionally so the screens show the
				// new schedule.
				findLast7Dates(context);
				loadGroups(context);
			} else if (OPERATION_TYPE == VIEW_LOCATION) {
				Log.d(ScheduleViewer.class.getName(),
						"doBackground : View Locations");
			} else if (OPERATION_TYPE == VIEW_GROUPS) {
				// The first weekday slot serves as the marker that findLast7Dates has run, since
				// it fills every slot with a non-null string.
				if (forceReload
						|| (ScheduleFragmentTabsPager.todayWeekDay[0] == null))
					findLast7Dates(context);
				if (forceReload || (Splashscreen.grps == null))
					loadGroups(context);
				forceReload = false;
				Log.d(ScheduleViewer.class.getName(),
						"doBackground : View Schedule");
			}
		} catch (Exception e) {

			// Any failure is only logged, and onPostExecute still opens the schedule with whatever
			// the caches hold.
			Log.d(TAG, "Error doBakground");
		}

		return null;
	}

	private void showProgressDialog() {

		progressBar = new ProgressDialog(context);
		// Progress Dialog Color Change
		progressBar.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.my_progress_indeterminate));
		progressBar.setMessage(progressMessage);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setCancelable(false);
		progressBar.setMax(100);
		progressBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.nls_progressbar));
		try {
			progressBar.show();
		} catch (Exception e) {
			Log.d(ScheduleViewer.class.getName(), "progress bar error");
		}

	}

	@Override
	protected void onPostExecute(Void result) {

		// Both group viewing and update end on the tabbed schedule screen, which is started with
		// CLEAR_TOP.
		if ((OPERATION_TYPE == VIEW_GROUPS) || (OPERATION_TYPE == UPDATE)) {
			if (progressMessage != null) {
				Toast.makeText(context, progressMessage, Toast.LENGTH_LONG)
						.show();
			}
			Intent tabSchedule = new Intent(context,
					ScheduleFragmentTabsPager.class);
			tabSchedule.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(tabSchedule);

			// No slide transition is applied when the task was started from the splash screen.
			if (!context.getClass().getName()
					.equalsIgnoreCase("com.cms.xml.Splashscreen")) {
				context.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			// The calling activity is finished unless it is one of these three, so Back does not
			// return to it.
			if (!context.getClass().getName()
					.equalsIgnoreCase("com.cms.xml.MapRoutes")
					&& !context.getClass().getName()
							.equalsIgnoreCase("com.cms.xml.LEDFlashlight")
					&& !context.getClass().getName()
							.equalsIgnoreCase("com.cms.xml.LocList")) {
				context.finish();
			}

		} else if (OPERATION_TYPE == VIEW_LOCATION) {
			try {
				Intent search = new Intent(context, LocationListActivity.class);
				context.startActivity(search);
				context.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The dialog is dismissed only after navigation; progressBar is still null when no message
		// was given.
		try {
			if (progressBar != null)
				progressBar.dismiss();
		} catch (Exception e) {
			Log.e(TAG, "ProgressBar error");
		}
	}

	/**
	 * Fills the seven date slots in ScheduleFragmentTabsPager. The "dateformat" preference
	 * defaults to "B.S.", where the converter builds the days from today in "yyyy-MM-d" form;
	 * otherwise the Gregorian days of the current week are used.
	 */
	public static void findLast7Dates(Context context) {
		String dateformat = PreferenceManager.getDefaultSharedPreferences(
				context).getString("dateformat", "B.S.");
		int i;
		int todayWeedDay = NLSCal.getNepalCal().get(Calendar.DAY_OF_WEEK);

		ArrayList<DateHolder> last7Days = new ArrayList<DateHolder>();

		if (dateformat.equalsIgnoreCase("B.S.")) {
			NLSDateConverter dateConverter = new NLSDateConverter();
			last7Days = dateConverter.getLast7Days(Group
					.easyDateFormat(NLSCal.getNepalCal(), "yyyy-MM-d"), "-");
		} else {
			for (i = 0; i < 7; i++) {
				Calendar c = NLSCal.getNepalCal();
				// DAY_OF_WEEK is 1 for Sunday, so with today a Wednesday (4), i = 0 gives an
				// offset of -3 (Sunday) and i = 6 gives +3 (Saturday).
				c.add(Calendar.DATE, (i - todayWeedDay + 1));
				last7Days.add(new DateHolder(c.get(Calendar.YEAR), c
						.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
			}

		}

		for (i = 0; i < 7; i++) {
			DateHolder c = last7Days.get(i);
			// The year gets a " B.S." or " A.D." suffix to match the date format in use.
			ScheduleFragmentTabsPager.todayYear[i] = c.year
					+ (dateformat.equalsIgnoreCase("B.S.") ? " B.S." : " A.D.");

			ScheduleFragmentTabsPager.todayMth[i] = NLSCal.getProperMonth(
					c.month, context);

			// In Nepali the month name comes from a string resource and is passed through fixUC.
			if (NLSHelper.language_nepali)
				ScheduleFragmentTabsPager.todayMth[i] = NLSHelper.fixUC(context
						.getResources().getString(
								NLSHelper.monthsStringRes(c.month, context)));
			else
				ScheduleFragmentTabsPager.todayMth[i] = NLSCal.getProperMonth(
						c.month, context);
			ScheduleFragmentTabsPager.todayDay[i] = c.day + "";
			// For a Wednesday (4), slot 0 stores "-5" and slot 6 stores "1".
			ScheduleFragmentTabsPager.todayWeekDay[i] = (i - todayWeedDay - 1)
					+ "";
		}

	}
}
