/*
 * Handles the one-shot reminder alarms; an intent with the "batteryobserver" extra takes the
 * battery path, any other takes the load-shedding path. Each path posts its notification only when
 * PREF_NLS holds an EFFDATE other than "NA", meaning a schedule has been loaded. It then re-arms
 * its own alarm, so the chain continues even when nothing was posted.
 */
package com.cms.xml.alarmmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cms.xml.BatteryObserverHandler;
import com.cms.xml.NotificationHelper;
import com.cms.xml.utils.AppLog;

public class AlarmNLSBroadcast extends BroadcastReceiver {
	private static final String TAG = AlarmNLSBroadcast.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.hasExtra("batteryobserver")){
			AppLog.i(TAG, "Notify To Alarm::BatteryObserver");
			SharedPreferences sharepreference = context.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
			if (!sharepreference.getString("EFFDATE", "NA").equalsIgnoreCase("NA"))
				NotificationHelper.sendBatteryNotification(context);
			BatteryObserverHandler.scheduleBatteryObserver(context);
		}else{
			AppLog.i(TAG, "Notify To Alarm");
			SharedPreferences sharepreference = context.getSharedPreferences("PREF_NLS", Context.MODE_PRIVATE);
			if (!sharepreference.getString("EFFDATE", "NA").equalsIgnoreCase("NA"))
				NotificationHelper.sendLoadSheddingNotification(context, null, true);
			// NotificationAlarm sets a one-shot alarm, so without this call no further reminders
			// would fire.
			NotificationAlarm.scheduleNotification(context);
		}
	}
}
