/*
 * Handles both the repeating auto-update alarm and connectivity broadcasts, and hands the real
 * work to checkUpdate on a background AsyncTask. When online, checkUpdate loads the schedule into
 * SQLite, notifies the user if it is new and clears the AUTOUPDATE_WITH_INTERNET flag. When
 * offline, it sets that flag, so the next connectivity broadcast retries. While the flag is false,
 * connectivity broadcasts are ignored.
 */
package com.cms.xml;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A Broad cast receiver for checking the update of NLS
 * 
 */
public class AlarmAutoUpdateBroadcast extends BroadcastReceiver {

	static String TAG = AlarmAutoUpdateBroadcast.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Check Auto Update With Internet
		boolean autoUpdateWithInternet = SharedPrefHelper
				.getPrefBool(context, "AUTOUPDATE_WITH_INTERNET");
		
		//Get the action
		String action = intent.getAction();
		
		try {
			Log.d(AlarmAutoUpdate.class.getName(), "action : " + action + 
					" Time :" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Calendar.getInstance().getTime()));
			
			// The alarm's intent carries no action, so action is null and this call throws. The
			// catch only logs it and the check still runs, which is how alarm broadcasts reach the
			// update.
			if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (!autoUpdateWithInternet) {
					return;
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, "Error in Action");
		}
		
		Log.d(AlarmAutoUpdate.class.getName(), "Checking for auto update."
				+ " autoUpdateWithInternet : " + autoUpdateWithInternet
				);
		
		// Check For Update In The Background
		new AutoUpdateTask().execute(context);		
	}
	
	/**
	 * synchronized serialises checks, so an alarm and a connectivity broadcast arriving together
	 * cannot load the schedule at the same time.
	 */
	public static synchronized void checkUpdate(Context context) {
		if (NLSUtil.isInternetOn(context)) {
			boolean newSchedule = NLSUtil.loadScheduleIntoSQLite(context);
			if (newSchedule) {
				
				Log.d(AlarmAutoUpdateBroadcast.class.getName(), "Send Notification");
				
				SharedPreferences data = context.getSharedPreferences("PREF_NLS", 0);
				// Falls back to "NA" when no effective date is stored.
				String effDate = data.getString("EFFDATE", "NA");
			
				NotificationHelper.sendNotificationOld(context, null, true);
				
				NotificationHelper.sendNotification(context, 
						"New Loadshedding Schedule",
						"Eff From : " + effDate,
						R.drawable.appicon_32, 2);	
				
				Log.d(AlarmAutoUpdateBroadcast.class.getName(), "Auto Update Successfull with new Schedule");
				
				
				// Re-registering cancels the 12-hour alarm and sets the next first check five days
				// out; from then on it repeats every 12 hours.
				AlarmAutoUpdate.startAutoAupate(context, 5 * AlarmManager.INTERVAL_DAY);
			}else {
				Log.d(AlarmAutoUpdateBroadcast.class.getName(), "Auto Update Successfull but no-new Schedule");
			}	
			// The flag is cleared after any online check, new schedule or not. If checkUpdate
			// throws before reaching this line, the flag keeps its old value.
			SharedPrefHelper.savePrefBool(context, "AUTOUPDATE_WITH_INTERNET", false);			
		}
		else {
			Log.d(AlarmAutoUpdateBroadcast.class.getName(), "No Internet, Auto Update failed");
			SharedPrefHelper.savePrefBool(context, "AUTOUPDATE_WITH_INTERNET", true);
		}
	}
	
		/**
		 * Background Task For Checking The Update
		 * 
		 */
		private class AutoUpdateTask extends AsyncTask<Context, Void, Void> {

			Context context;
			
			@Override
			protected Void doInBackground(Context... params) {
				context = params[0];
				// Exceptions from the update are only logged, so a failed load never crashes the
				// receiver's task.
				try {
					AlarmAutoUpdateBroadcast.checkUpdate(params[0]);
				}catch (Exception ex) {
					Log.e(AlarmAutoUpdate.class.getName(), "Erro While Updading");
					ex.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}					 		
			 
		}
}
