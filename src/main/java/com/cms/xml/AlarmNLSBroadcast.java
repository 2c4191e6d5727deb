/*
 * Runs when the AlarmNLS alarm fires. It posts the notification only when an effective date is
 * stored, then always schedules the next alarm, so the chain continues even without a schedule.
 */
package com.cms.xml;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * A Alarm receiver for Notication using Next Alert LOGIC
 * 
 */
public class AlarmNLSBroadcast extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		NotificationManager m = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Log.d(AlarmNLS.class.getName(), "Notify To Alarm");
		boolean notify = true;
		
		SharedPreferences data = ctx.getSharedPreferences("PREF_NLS", 0);
		String effDate = data.getString("EFFDATE", "NA");
		// A missing EFFDATE key, or a stored "NA" in any letter case, suppresses the notification.
		if(effDate.equalsIgnoreCase("NA")) {
			notify = false;
		}
		if(notify) {
			NotificationHelper.sendNotificationOld(ctx, null, true);
		}		
		// Fire Next Alarm
		AlarmNLS.startNotfyAlarm(ctx);
	}
}
