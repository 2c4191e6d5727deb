package com.cms.xml.alarmmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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
			AppLog.e(TAG, "Error in Action");
		}
		AppLog.i(TAG, "Checking for auto update. autoUpdateWithInternet : "+autoUpdateWithInternet);
	}

}
