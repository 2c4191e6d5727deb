/*
 * Runs the schedule auto-update when the auto-update alarm or a connectivity-change broadcast
 * arrives, doing the download on a background AsyncTask. The stored AUTOUPDATE_WITH_INTERNET flag
 * links the two triggers: an attempt made offline sets it true so the next network change retries,
 * and any attempt made online clears it so later network changes are ignored. A sync that finds a
 * new schedule posts notifications and re-arms the alarm through AutoUpdateAlarm.
 */
package com.cms.xml.alarmmanager;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.cms.xml.NotificationHelper;
import com.cms.xml.R;
import com.cms.xml.sync.ScheduleSync;

import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmAutoUpdateBroadcast extends BroadcastReceiver {
	static String TAG = AlarmAutoUpdateBroadcast.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean autoUpdateWithInternet=SettingsPrefs.getNlsBoolean(context, "AUTOUPDATE_WITH_INTERNET");
		String action = intent.getAction();
		try{
			AppLog.i(TAG,"action : "+action+" Time :"+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Calendar.getInstance().getTime()));
			//Ignore network changes while auto update with internet is off
			if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)
					&& !autoUpdateWithInternet)
				return;
		}
		catch(Exception e){
			// A null action makes equalsIgnoreCase throw, which lands here, so the update check
			// still runs below.
			AppLog.e(TAG, "Error in Action");
		}
		AppLog.i(TAG, "Checking for auto update. autoUpdateWithInternet : "+autoUpdateWithInternet);
		// onReceive runs on the main thread, so the network sync is moved to a background task.
		new AsyncTask<Context, Void, Void>() {
			@Override
			protected Void doInBackground(Context... params) {
				checkUpdate(params[0]);
				return null;
			}
		}.execute(context);
	}

	/**
	 * Online: downloads a new schedule if there is one, then notifies and checks again in 5 days.
	 * Offline: the next connectivity change tries again.
	 */
	public static synchronized void checkUpdate(Context context) {
		if (ScheduleSync.isNetworkConnected(context)) {
			if (ScheduleSync.syncSchedule(context)) {
				AppLog.i(TAG, "Auto Update Successfull with new Schedule");
				NotificationHelper.sendLoadSheddingNotification(context, null, true);
				NotificationHelper.sendNotification(context, "New Loadshedding Schedule",
						"Eff From : " + SettingsPrefs.getNlsString(context, "EFFDATE"), R.drawable.ic_app_notification, 2);
				// The first check after a fresh schedule comes 5 days from now, then every half
				// day, per AutoUpdateAlarm.
				AutoUpdateAlarm.scheduleAutoUpdate(context, 5 * AlarmManager.INTERVAL_DAY);
			}
			// Cleared whether or not a new schedule was found, since the network was reachable.
			SettingsPrefs.putNlsBoolean(context, "AUTOUPDATE_WITH_INTERNET", false);
		} else {
			AppLog.i(TAG, "No Internet, Auto Update failed");
			SettingsPrefs.putNlsBoolean(context, "AUTOUPDATE_WITH_INTERNET", true);
		}
	}

}
