/*
 * Paints a home-screen widget showing a load-shedding group's schedule text for today, the current
 * date, a light on/off state and a countdown to the next change, and keeps it ticking. A repeating
 * one-minute alarm sends an update broadcast back to this provider. onReceive turns that broadcast
 * into refreshAllWidgets, which calls updateWidget for every placed widget id. Each widget's group
 * is stored in the NLS settings under a key ending in its id, with the global group preference as
 * the fallback. The last loaded schedule is cached in a static field shared by all widgets. The
 * alarm is cancelled when the screen is off behind the keyguard, and restarted on unlock or boot.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cms.xml.R;
import com.cms.xml.alarmmanager.AutoUpdateAlarm;
import com.cms.xml.alarmmanager.NotificationAlarm;
import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.customviews.LEDFlashlight;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.config.DateSplitter;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.model.SplitDate;
import com.cms.xml.ui.LocationListActivity;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.DayNames;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * All lifecycle callbacks end in refreshAllWidgets; the painting methods are public static, so
 * they can run without a provider instance.
 */
public class WidgetProvider extends AppWidgetProvider {

    static final String TAG = WidgetProvider.class.getName();
    static boolean loaded = false;

    /**
     * Rebuilt on each paint from the day number, the day's schedule text, the light flag and the
     * countdown; being static, it holds only the last widget painted.
     */
    static String statusText = "";

    /**
     * Shared cache of the last schedule loaded from ScheduleDatabase, reused across widgets and
     * minute ticks; updateWidget loads it when it is still null.
     */
    public static LoadSheddingSchedule currentSchedule = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onDeleted, onEnabled and
        // onDisabled. The minute alarm's intent carries no widget-id extra, so for that broadcast
        // the repaint comes from the last branch below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        AppLog.i(TAG, " On Recive : " + action);
        // check, if our Action was called
        if (action.equals("com.cms.xml.UPDATE_ONE_WIDGET")) {
            // The target id arrives as a string extra; when extras are absent the exception is
            // swallowed, and the empty default makes the check below skip the paint.
            String appwidgetID = "";
            try {
                appwidgetID = intent.getExtras().getString("appWidgetId");
            } catch (Exception e) {
            }

            if (appwidgetID.length() > 0) {
                updateWidget(context, AppWidgetManager.getInstance(context),
                        Integer.parseInt(appwidgetID));

            }
        } else {

            // Boot and unlock restart the minute alarm, which refreshAllWidgets cancels when the
            // screen goes off behind the keyguard; nothing is scheduled while no widget is placed.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                    || action.equals(Intent.ACTION_USER_PRESENT)) {
                AppLog.i(WidgetProvider.class.getName(), "Alarm Started to Paint Home screen widget");
                if (getWidgetIds(context).length != 0) {
                    scheduleUpdates(context);
                }
            }

            // The notification and auto-update alarms are re-armed on boot, date change or time
            // change, each only when its preference is on; both preferences default to false.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {


                AppLog.i(WidgetProvider.class.getName(), "On Receive : Broadcast Received Started For Alarm");
                // re alarm notification of reboot completed
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean notificationEnabled = sharedPref.getBoolean("enablenotification", false);
                if (notificationEnabled) {
                    NotificationAlarm.scheduleDummyAlarm(context);
                }
                //re alarm autoupdate of reboot completed
                boolean autoUpdate = sharedPref.getBoolean("checkautoupdate", false);
                if (autoUpdate) {
                    AppLog.i(WidgetProvider.class.getName(), "On Receive : Auto Update Alarm Started");
                    AutoUpdateAlarm.scheduleAutoUpdate(context, 0L);
                }
            }

            // else update all
            if (getWidgetIds(context).length != 0) {
                refreshAllWidgets(context);
            }
        }

    }

    /**
     * Repaints every widget of this provider, then decides whether the minute alarm should keep
     * running.
     */
    public static void refreshAllWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        AppLog.i(TAG, " Total Widget Ids : " + allWidgetIds.length);
        for (int i = 0; i < allWidgetIds.length; i++) {

            updateWidget(context, appWidgetManager, allWidgetIds[i]);

            // after the last widget has been painted
            if (i + 1 == allWidgetIds.length) {
                SettingsPrefs.removeNls(context, "com.cms.xml.PREVIOUS_GROUP");
            }

        }

        // With the screen off and the keyguard engaged, the per-minute alarm is cancelled;
        // ACTION_USER_PRESENT in onReceive schedules it again. A screen that is off without the
        // keyguard leaves the alarm running.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            // Screen is off
            AppLog.i(WidgetProvider.class.getName(), "Screen Is Oof");
            KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (kgm.inKeyguardRestrictedInputMode()) {
                cancelUpdates(context);
            }
        } else {
            AppLog.i(WidgetProvider.class.getName(), "Screen Is On");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each removed id is released through an AppWidgetHost with host id 1, and its stored
        // group key is then dropped; the toast appears only when a group was stored.
        AppWidgetHost host = new AppWidgetHost(context, 1);
        for (int i = 0; i < appWidgetIds.length; i++) {
            AppLog.i(TAG, "Widget Removed : " + appWidgetIds[i]);
            host.deleteAppWidgetId(appWidgetIds[i]);
            String grp = SettingsPrefs.getNlsString(context, "com.cms.xml.WIDGET_GROUP_" + appWidgetIds[i]);
            
            // The try keeps a missing group value for one id from stopping the loop over the
            // remaining deleted ids.
            try {
		            if (grp.length() > 0) {
		                // toast message
		                Toast.makeText(context, "Group" + grp + " : Widget Removed ", Toast.LENGTH_SHORT).show();
		               
		
		                // removing group id from preference
		
		                SettingsPrefs.removeNls(context,  "com.cms.xml.WIDGET_GROUP_" + appWidgetIds[i]);
		            }
            } catch(Exception e) {
            	AppLog.e(TAG,"Group ID error in OnDelete");
            	
            }

        }
    }

    /**
     * Runs for the first widget of this provider; it starts the minute alarm and paints at once
     * rather than waiting for the first tick.
     */
    @Override
    public void onEnabled(Context context) {
        // If the first widget placed,
        // run an alarm
        AppLog.i(TAG, "Widget Enabled");
        scheduleUpdates(context);

        refreshAllWidgets(context);
    }

    /**
     * Runs when the last widget is removed, so update broadcasts stop once there is nothing left
     * to paint.
     */
    @Override
    public void onDisabled(Context context) {
        // If the last widget disabled,
        // cancel the alarm
        cancelUpdates(context);
    }

    /**
     * The given ids are ignored and all widgets are repainted, so a system update for one id
     * refreshes every widget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshAllWidgets(context);
    }

    /**
     * Builds and pushes the full RemoteViews for one widget; settings are read on every call, so
     * preference changes show on the next minute tick.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
	    // Group resolution: with no stored group, the global "groupselect" preference (default
	    // "1") is used. A stored group equal to PREVIOUS_GROUP is replaced by the global choice
	    // and written back. Example: widget 7 stores "3", PREVIOUS_GROUP is "3" and the global
	    // choice is "5", so widget 7 paints and stores "5".
	    String grp  = SettingsPrefs.getNlsString(context, "com.cms.xml.WIDGET_GROUP_" + appWidgetId);
	    String prevGrp  = SettingsPrefs.getNlsString(context, "com.cms.xml.PREVIOUS_GROUP" );
	    if(grp.length() == 0){
	    	 grp = PreferenceManager.getDefaultSharedPreferences(context).getString("groupselect", "1");
	    	 AppLog.i(TAG, "grppp :" + grp);
	    } else if(prevGrp.equalsIgnoreCase(grp)){
	    	  grp = PreferenceManager.getDefaultSharedPreferences(context).getString("groupselect", "1");
	    	  AppLog.i(TAG, "grp :" + grp);
	    	  SettingsPrefs.putNlsString(context, "com.cms.xml.WIDGET_GROUP_" + appWidgetId, grp );
	    } 
	    
	    AppLog.i(TAG, "WidgetId : " + "com.cms.xml.WIDGET_GROUP_" + appWidgetId  +  " / Group : " + grp  + " Prev :" + prevGrp);


        // Get current date
        int dayNumber = DateTimeUtils.nowInNepal
                ().get(Calendar.DAY_OF_WEEK);
        statusText = ""+dayNumber;
        
        // These static localizer switches are refreshed from preferences on every paint, before
        // any of the text below is built.
        NepaliLocalizer.nepaliEnabled =  PreferenceManager.getDefaultSharedPreferences(context)
       		 .getBoolean("nepalilanguage", false);
        NepaliLocalizer.unicodeFix = PreferenceManager.getDefaultSharedPreferences(context)
       		 .getBoolean("unicodefix", false);
        boolean customFont = PreferenceManager.getDefaultSharedPreferences(context)
           		 .getBoolean("nepalicustomfont", false);
        // The database is opened only when a schedule has to be loaded.
        if (currentSchedule == null) {
            ScheduleDatabase db = new ScheduleDatabase(context);
            db.open();

            currentSchedule = db.loadSchedule(grp);
        } else {
            if ((currentSchedule.groupNumber + "") != grp) {
                ScheduleDatabase db = new ScheduleDatabase(context);
                db.open();

                currentSchedule = db.loadSchedule(grp);
            }
        }

        // A positive value means light is on until the change, and a negative one means it is off;
        // the sign drives the status text, its color and the bulb icon below.
        long timeToNextChange = currentSchedule.timeToNextChange();

        AppLog.i(WidgetProvider.class.getName(), " Extra" + (60 - (timeToNextChange / 1000 % 60)) * 1000);
        //  to make up for any delays caused by system
        if(Math.abs(timeToNextChange) / 1000 % 60 != 0){
               long extra = (60 - (Math.abs(timeToNextChange) / 1000 % 60)) * 1000;

               timeToNextChange = timeToNextChange < 0 ? (-1 * extra) + timeToNextChange :
                       extra + timeToNextChange ;
        }


        AppLog.i(WidgetProvider.class.getName(), " Extra added " + LoadSheddingSchedule.formatDuration(timeToNextChange, 1));
        statusText+= " | " + currentSchedule.getDayText(dayNumber-1);

        statusText += " | [ Light : " + (timeToNextChange >= 0) + "]";
        statusText += " | " + LoadSheddingSchedule.formatDuration(Math.abs(timeToNextChange), 1);


        // Construct the RemoteViews object
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.hellowidget_layout);

        remoteViews.setTextViewText(R.id.time_left,
        		NepaliLocalizer.getStringOrNepali(customFont, context, R.string.left, R.string.left_nep));
        remoteViews.setTextViewText(R.id.widget_group,
        		NepaliLocalizer.nepaliEnabled  && customFont ? context.getString(R.string.group) + " " + grp
        		: NepaliLocalizer.getStringOrNepali(customFont, context, R.string.group, R.string.group_nep)+ " " 
        		+NepaliLocalizer.localizeText(grp, context));


        remoteViews.setTextViewText(R.id.widget_schedule, NepaliLocalizer.nepaliEnabled  && customFont ? currentSchedule.getDayText(dayNumber - 1).toLowerCase() 
        		: NepaliLocalizer.localizeText(currentSchedule.getDayText(dayNumber - 1).toLowerCase(), context));

        // The parts are month number, day, weekday and year with its era suffix; the month is
        // reduced by one for the name lookups.
        String[] dateNow = getDateParts(context);

        remoteViews.setTextViewText(R.id.hw_month, NepaliLocalizer.nepaliEnabled  && customFont ? 
        		DateTimeUtils.getMonthName(Integer.parseInt(dateNow[0])-1, context) + ", " + dateNow[1] 
        		: NepaliLocalizer.fixUnicodeText(context.getResources().getString(NepaliLocalizer.monthResId(Integer.parseInt(dateNow[0])-1, context)))
                + ", " + NepaliLocalizer.localizeText(dateNow[1], context));
        remoteViews.setTextViewText(R.id.hw_day, ((NepaliLocalizer.nepaliEnabled  && customFont) ? 
        		DayNames.weekdays[dayNumber-1].toUpperCase() 
        		: NepaliLocalizer.fixUnicodeText(context.getResources().getString(NepaliLocalizer.weekdayShortResId(dayNumber-1))).toUpperCase()));

        remoteViews.setTextViewText(R.id.hw_year,
                NepaliLocalizer.localizeIfNeeded(customFont, context, dateNow[3].toUpperCase()));

        // Set timer
        remoteViews.setTextViewText(R.id.widget_countdown,
                NepaliLocalizer.localizeIfNeeded(customFont, context,LoadSheddingSchedule.formatDuration(Math.abs(timeToNextChange), 1)));

        // Status text, color and bulb all switch on the sign, and zero counts as on.
        remoteViews.setTextViewText(R.id.widget_tvstatus,
                timeToNextChange < 0 ? NepaliLocalizer.getStringOrNepali(customFont, context, R.string.off, R.string.off_np)
                        : NepaliLocalizer.getStringOrNepali(customFont, context, R.string.on, R.string.on_np));

        // Set layout resource for light
        remoteViews.setTextColor(R.id.widget_tvstatus, timeToNextChange < 0 ? Color.parseColor("#DBDBDB") : Color.parseColor("#00FF09"));

        remoteViews.setImageViewResource(
                R.id.widget_status,
                timeToNextChange < 0 ? R.drawable.bulb_off_1 : R.drawable.bulb_on);

        // Register an onClickListener
        Intent intent = new Intent(context, Splashscreen.class);
        // Tapping the schedule area opens Splashscreen with this widget's group in "GOTO".
        intent.putExtra("GOTO", grp);

        // Using appWidgetId as the request code keeps each widget's PendingIntent separate.
        // FLAG_UPDATE_CURRENT lets a repaint replace the extras, so GOTO follows the widget's
        // current group. The intents sharing this code target different activities, so they don't
        // collide.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                appWidgetId/*use appWidgetId instead of 0 so that they are different*/,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // For widget LED support
        Intent ledFlashlightIntent = new Intent(context, LEDFlashlight.class);
        // Both the countdown area and the status area open the flashlight with CLOSE_AFTER_USE
        // set.
        ledFlashlightIntent.putExtra("CLOSE_AFTER_USE", true);
        PendingIntent ledFlashlightPIntent = PendingIntent.getActivity(context,
                appWidgetId, ledFlashlightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        //change group action intent
        Intent changeGroupIntent = new Intent(context, LocationListActivity.class);
        final PendingIntent changeGroupPendingIntent = PendingIntent.getActivity(context,
                appWidgetId,
                changeGroupIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent groupSwitch = new Intent(context, WidgetConfigActivity.class);
        groupSwitch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        // The id in the data URI makes each widget's intent distinct under Intent.filterEquals,
        // which ignores extras, so widgets don't overwrite each other's config intent.
        groupSwitch.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
        final PendingIntent groupSwitchIntent = PendingIntent.getActivity(context,
                appWidgetId,
                groupSwitch, PendingIntent.FLAG_UPDATE_CURRENT);


        remoteViews.setOnClickPendingIntent(R.id.widget_schedule_layout, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_grouplayout, changeGroupPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_countdownlayout, ledFlashlightPIntent);
        // set click listener for status switch and bulb image (close app after use)
        remoteViews.setOnClickPendingIntent(R.id.widget_statuslayout, ledFlashlightPIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
    /**
     * Returns four strings: month number, day, weekday name, and year with " B.S." or " A.D."
     * appended. The "dateformat" preference (default "B.S.", compared ignoring case) picks the
     * branch.
     */
    public static String[] getDateParts(Context context){
    	String dateString = "";
    	if(PreferenceManager.getDefaultSharedPreferences(context)
           		 .getString("dateformat", "B.S.").equalsIgnoreCase("B.S.")){
    		//B.S Format
    		SplitDate parts = new DateSplitter().split(LoadSheddingSchedule.formatDateWithPattern(DateTimeUtils.nowInNepal(),  "yyyy-MM-d"), "-");
    		// One is added to parts.month before joining; updateWidget takes that one off again
    		// for its name lookups.
    		dateString = "" + (parts.month+1);
    		dateString += "," + parts.day;
    		dateString += "," + DayNames.weekdays[DateTimeUtils.nowInNepal().
                    get(Calendar.DAY_OF_WEEK)-1];
    		dateString += "," + parts.year + " B.S.";
    		
    	} else {
    		// The commas in the pattern become the split points; the weekday name follows the
    		// default locale.
    		dateString = new SimpleDateFormat("MM,d,EEE,yyyy").format(DateTimeUtils.nowInNepal().getTime()) + " A.D.";
    		
    	}
    
    	// No part may itself contain a comma, otherwise the indexes that updateWidget reads would
    	// shift.
    	return  dateString.split(",");
    }

    /**
     * Lists the ids of this provider's placed widgets; an empty array means there is nothing to
     * paint.
     */
    private int[] getWidgetIds(Context context) {
        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        return appWidgetManager.getAppWidgetIds(thisWidget);
    }

    /**
     * Schedules a repeating widget update broadcast at the start of every minute.
     */
    public void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Moves the first trigger to the same millisecond offset in the next minute. Example: at
        // :45.300 it adds 15,000 ms and fires at :00.300; at :00.x it adds a full minute. RTC does
        // not wake the device, so a tick due during sleep is delivered on wake. Because request
        // code 0 is reused, a repeat call replaces the existing alarm.
        long firstTime = System.currentTimeMillis();
        firstTime += ((60 - ((System.currentTimeMillis()) / 1000) % 60)) * 1000;

        alarmManager.setRepeating(AlarmManager.RTC, firstTime,
                60 * 1000, pendingIntent);
        AppLog.i(WidgetProvider.class.getName(), "Pait Alarm Set NEXT : " + LoadSheddingSchedule.formatSqlDate(new Date(firstTime)));
    }

    protected static void cancelUpdates(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, WidgetProvider.class);
        intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Rebuilds the same component, action and request code as scheduleUpdates, which lets
        // AlarmManager match and cancel that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendingIntent);
        String action = intent1.getAction();
        AppLog.i("cancelAlarmManager",
                "Cancelled Alarm. Action = " + action);
    }
}
