/*
 * Computes when the next battery-observer broadcast should fire, registers it with AlarmManager,
 * and can also remove it. Scheduling reads the lead time in minutes and the selected group from
 * the default shared preferences. It then loads that group's schedule from ScheduleDatabase and
 * sets a wake-up alarm that lead time before the next change, or at the change itself when the
 * change is closer than the lead. Both methods build an equal PendingIntent (same receiver,
 * request code 1), which lets the cancel call match the alarm that scheduling set.
 */
package com.cms.xml;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cms.xml.alarmmanager.AlarmNLSBroadcast;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.utils.AppLog;

import java.util.Calendar;

/**
 * Schedules and cancels the battery observer alarm, timed relative to the next
 * schedule change of the selected group.
 */
public class BatteryObserverHandler {
    private static final String TAG = BatteryObserverHandler.class.getName();

    /**
     * Cancels any earlier observer alarm first, so one such alarm at most is pending after this
     * returns. As a side effect it also sets NotificationHelper.loadSheddingActive.
     */
    public static void scheduleBatteryObserver(Context context) {
        cancelBatteryObserver(context);
        AppLog.i(TAG,"Battery observer Started");
        // Get the AlarmManager Service
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Create an Intent to broadcast to AlarmNLSBroadcast
        Intent mNotificationReceiverIntent = new Intent(context,AlarmNLSBroadcast.class);
        mNotificationReceiverIntent.putExtra("batteryobserver","from_battery_observer");
        // Extras are not part of PendingIntent identity. This therefore matches any broadcast to
        // AlarmNLSBroadcast with request code 1 and no action or data.
        PendingIntent mNotificationReceiverPendingIntent = PendingIntent.getBroadcast(
                context, 1, mNotificationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ScheduleDatabase mDb = new ScheduleDatabase(context);
        mDb.open();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        AppLog.i(TAG,prefs.getString(
                "batteryobservertime", "15")+"  Grp : "+prefs.getString("groupselect", "1"));
        // The preference holds minutes as a string, so the default "15" gives 15*60*1000 = 900000
        // ms. A non-numeric value makes parseLong throw NumberFormatException.
        long notifyTime=Long.parseLong(prefs.getString(
                "batteryobservertime", "15"))*60*1000;
        LoadSheddingSchedule mSchedule= mDb.loadSchedule(prefs.getString(
                "groupselect", "1"));
        // The sign of timeToNextChange sets the active flag, and only its magnitude is used below
        // as the distance to the change.
        NotificationHelper.loadSheddingActive = mSchedule.timeToNextChange() >= 0;
        long diff=Math.abs(mSchedule.timeToNextChange());
        long nextTime = Calendar.getInstance().getTimeInMillis();
        java.sql.Date d1 = new java.sql.Date(nextTime);
        AppLog.i(TAG,"Next :"+LoadSheddingSchedule.formatSqlDate(d1)+
                "  diff : "+LoadSheddingSchedule.formatDuration(diff, 1));
        long nextAlarm;
        // With a 15 minute lead, a change 40 minutes away gives an alarm in 25 minutes. A change
        // 10 minutes away gives an alarm at the change itself, 10 minutes from now.
        if((diff)<=notifyTime) {
            nextAlarm = nextTime + diff;
            AppLog.i(TAG,notifyTime+"  Next Alarm Time1");
        }else
        {
            nextAlarm = nextTime + (diff-notifyTime);
            AppLog.i(TAG,notifyTime+"  Next Alarm Time2 : ");
        }
        // Round up to the next full minute
        if(((nextAlarm/1000) )%(60)*1000!=0)
        {
            // Example: 10:05:42.300 has 42 seconds into the minute, so 18000 ms are added, giving
            // 10:06:00.300. The sub-second milliseconds are kept, and a time already at zero
            // seconds is left as it is.
            nextAlarm+=(60*1000 - ((nextAlarm/1000) )%(60)*1000);
        }
        java.sql.Date d = new java.sql.Date(nextAlarm);
        AppLog.i(TAG,notifyTime+"  Next Alarm "+LoadSheddingSchedule.formatSqlDate(d));
        mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                nextAlarm,
                mNotificationReceiverPendingIntent);
    }

    public static void cancelBatteryObserver(Context context) {
        // Any exception here is logged and swallowed, so a caller such as scheduleBatteryObserver
        // carries on and sets its new alarm.
        try {
            // Get the AlarmManager Service
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Create an Intent to broadcast to AlarmNLSBroadcast
            Intent mNotificationReceiverIntent = new Intent(context,AlarmNLSBroadcast.class);
            mNotificationReceiverIntent.putExtra("batteryobserver","from_battery_observer");
            PendingIntent mNotificationReceiverPendingIntent = PendingIntent.getBroadcast(
                    context, 1, mNotificationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.cancel(mNotificationReceiverPendingIntent);
            AppLog.i(TAG,"Cancelled Alarm Notification");
        }catch (Exception e){
            AppLog.e(TAG,"Failed To Cancle Alarm");
            e.printStackTrace();
        }

    }

}
