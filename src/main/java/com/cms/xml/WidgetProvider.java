/*
 * Drives a home-screen widget that shows one schedule group's state (on or off), a countdown to
 * the next change, the weekday, the date and the group's time slots. Broadcasts reach onReceive,
 * which starts or stops a repeating per-minute alarm, reschedules other alarms after boot or clock
 * changes, and then repaints. paintWidget calls updateAppWidget for every placed widget.
 * updateAppWidget resolves that widget's group from shared preferences, loads it into a static
 * Group, rounds the remaining time and fills a fresh RemoteViews with text, colours and click
 * targets. The alarm sends ACTION_APPWIDGET_UPDATE back to this provider, so repaints recur each
 * minute until a repaint finds the screen off and locked, or the last widget is removed.
 */
package com.cms.xml;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider
{
	static final String	TAG	= WidgetProvider.class.getName();
	static boolean	PREVIOUS_STATUS											= false;
	/**
	 * Rebuilt by every updateAppWidget call as a pipe-separated summary: weekday number, time
	 * slots, light flag and countdown.
	 */
	static String	strWidgetText											= "";
	/**
	 * Group shared by every widget and every call; updateAppWidget reloads it through Schedule_DAO
	 * when it is null or its check against the requested group ID fails.
	 */
	public static Group	grp													= null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// super.onReceive routes the standard widget broadcasts (update, deleted, enabled,
		// disabled) to the matching callbacks below.
		super.onReceive(context, intent);
		String action = intent.getAction();
		Log.d(TAG, " On Recive : " + action);
		
		// Repaints a single widget whose ID arrives as a String extra. A missing extras bundle
		// throws inside the try and leaves the ID empty, so nothing is drawn.
		if (action.equals("com.cms.xml.UPDATE_ONE_WIDGET"))
		{
			String widgetID = "";
			try
			{
				widgetID = intent.getExtras().getString(
				    AppWidgetManager.EXTRA_APPWIDGET_ID);
			}
			catch (Exception e)
			{}
			if (widgetID.length() > 0)
				updateAppWidget(context, AppWidgetManager.getInstance(context),
				    Integer.parseInt(widgetID));
		}
		else
		{
			// Boot or unlock restarts the per-minute repaint alarm, which paintWidget cancels
			// while the screen is off and locked; this is skipped when no widget is placed.
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)
			    || action.equals(Intent.ACTION_USER_PRESENT))
			{
				Log.d(WidgetProvider.class.getName(),	"Alarm Started to Paint Home screen widget");
				if (widgetsInstalled(context).length != 0)
					startAlarm(context);
			}
			// After boot or a date or time change, the other alarms are rescheduled only if their
			// preference switches are on; both default to off.
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)
			    || action.equals(Intent.ACTION_DATE_CHANGED)
			    || action.equals(Intent.ACTION_TIME_CHANGED))
			{
				Log.d(WidgetProvider.class.getName(),
				    "On Receive : Broadcast Received Started For Alarm");
				SharedPreferences prefs = PreferenceManager
				    .getDefaultSharedPreferences(context);
				if (prefs.getBoolean("enablenotification", false))
					AlarmNLS.startAlarmDummy(context);
				if (prefs.getBoolean("checkautoupdate", false))
				{
					Log.d(WidgetProvider.class.getName(),
					    "On Receive : Auto Update Alarm Started");
					AlarmAutoUpdate.startAutoAupate(context, 0L);
				}
			}

			// Every action other than UPDATE_ONE_WIDGET ends with a full repaint when at least one
			// widget exists.
			if (widgetsInstalled(context).length != 0)
				paintWidget(context);
		}
	}

	public static void paintWidget(Context context)
	{
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
		    WidgetProvider.class.getName());

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		Log.d(TAG, " Total Widget Ids : " + appWidgetIds.length);

		for (int i = 0; i < appWidgetIds.length; i++)
		{
			updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
			// PREVIOUS_GROUP is read by updateAppWidget for each widget, so it is removed only
			// after the last widget of this pass is drawn (i + 1 equals the count).
			if (appWidgetIds.length == (i + 1))
				SharedPrefHelper.remove(context, "com.cms.xml.PREVIOUS_GROUP");
		}
		PowerManager pm = (PowerManager) context
		    .getSystemService(Context.POWER_SERVICE);
		// With the display off and the keyguard up, the repeating alarm is cancelled so it stops
		// waking the device; ACTION_USER_PRESENT in onReceive starts it again.
		if (pm.isScreenOn() == false)
		{
			Log.d(WidgetProvider.class.getName(), "Screen Is Oof");
			KeyguardManager keyguardManager = (KeyguardManager) context
			    .getSystemService(Context.KEYGUARD_SERVICE);
			boolean phoneIsLocked = keyguardManager.inKeyguardRestrictedInputMode();
			if (phoneIsLocked)
			{
				cancelAlarmManager(context);
			}
		}
		else
			Log.d(WidgetProvider.class.getName(), "Screen Is On");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Each deleted ID is released through host ID 1, and its per-widget group preference is
		// removed. If getPerfValue returns null, length() throws and the catch only logs it.
		AppWidgetHost host = new AppWidgetHost(context, 1);
		for (int i = 0; i < appWidgetIds.length; i++)
		{
			Log.d(TAG, "Widget Removed : " + appWidgetIds[i]);
			host.deleteAppWidgetId(appWidgetIds[i]);
			String groupID = SharedPrefHelper.getPerfValue(context,
			    "com.cms.xml.WIDGET_GROUP_" + appWidgetIds[i]);
			try
			{
				if (groupID.length() > 0)
				{
					Toast.makeText(context, "Group" + groupID + " : Widget Removed ",	Toast.LENGTH_SHORT).show();
					SharedPrefHelper.remove(context, "com.cms.xml.WIDGET_GROUP_"
					    + appWidgetIds[i]);
				}
			}
			catch (Exception e)
			{
				Log.d(TAG, "Group ID error in OnDelete");
			}
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		Log.d(TAG, "Widget Enabled");
		startAlarm(context);
		paintWidget(context);
	}

	@Override
	public void onDisabled(Context context)
	{
		// Runs when the last instance is removed, so the minute alarm has nothing left to repaint.
		cancelAlarmManager(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		paintWidget(context);
	}
	
	/**
	 * Group choice: a widget with no stored group shows the global "groupselect" value (default
	 * "1") without saving it. A widget whose stored group equals PREVIOUS_GROUP is switched to the
	 * global value, and that value is saved for it. Any other stored group is kept.
	 */
	public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager, int appWidgetId)
	{
		String groupID = SharedPrefHelper.getPerfValue(context,"com.cms.xml.WIDGET_GROUP_" + appWidgetId);
		String prevGroupID = SharedPrefHelper.getPerfValue(context, "com.cms.xml.PREVIOUS_GROUP");

		if(groupID.length()==0){
			groupID = PreferenceManager.getDefaultSharedPreferences(context).getString(
	                             	 "groupselect", "1");
			Log.d(TAG, "grppp :"+groupID);
		}else {
		if (prevGroupID.equalsIgnoreCase(groupID))
		{
			groupID = PreferenceManager
			    .getDefaultSharedPreferences(context)
			    .getString("groupselect", "1");
			Log.d(TAG, "grp :"+groupID);
			SharedPrefHelper.savePerfValue(context, "com.cms.xml.WIDGET_GROUP_"
			    + appWidgetId, groupID);
		} }

		Log.d(TAG, "WidgetId : " + "com.cms.xml.WIDGET_GROUP_" + appWidgetId
		    + " / " + "Group : " + groupID + " Prev :" + prevGroupID);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so today - 1 below indexes the 0..6 day arrays
		// and time slots.
		int today = NLSCal.getNepalCal().get(Calendar.DAY_OF_WEEK);
		strWidgetText = today + "";
		// These static flags are read by the NLSHelper calls later in this method, so they must be
		// set before any text is built.
		NLSHelper.language_nepali = PreferenceManager
		    .getDefaultSharedPreferences(context).getBoolean(
		        "nepalilanguage", false);
		 NLSHelper.shouldFixUnicode =
		 PreferenceManager.getDefaultSharedPreferences(context)
		         .getBoolean("unicodefix",
		                 false);
		boolean customNepali = PreferenceManager
		    .getDefaultSharedPreferences(context).getBoolean(
		        "nepalicustomfont", false);
		if (grp == null)
		{
			Schedule_DAO data = new Schedule_DAO(context);
			data.open();
			grp = data.getGroup(groupID);
		}
		else if (grp.groupID + "" != groupID)
		{
			Schedule_DAO data = new Schedule_DAO(context);
			data.open();
			grp = data.getGroup(groupID);
		}

		// The sign of diffTime picks the state: negative shows off, zero or positive shows on. Its
		// magnitude feeds the countdown.
		long diffTime = grp.getNewDiff();
		Log.d(WidgetProvider.class.getName(), " Extra" + ((60 - (diffTime / 1000) % 60) * 1000));
		// Round the remaining time up to the next full minute, keeping its sign
		if ((Math.abs(diffTime) / 1000) % 60 != 0)
			diffTime += (diffTime < 0)
					? -1 * ((60 - (Math.abs(diffTime) / 1000) % 60) * 1000)
					: ((60 - (Math.abs(diffTime) / 1000) % 60) * 1000);

		// Rounding looks only at whole seconds. For 125000 ms, 125 % 60 = 5, so 55000 is added,
		// giving 180000 (3:00). For -130000 ms the remainder is 10, so 50000 is subtracted, giving
		// -180000. An exact minute is left unchanged.
		Log.d(WidgetProvider.class.getName(), " Extra added " + Group.getCountDownStr(diffTime, 1));
		strWidgetText += " | " + grp.getStrTimeOnly(today - 1);
		strWidgetText += " | [ Light : " + (!(diffTime < 0)) + "]";
		strWidgetText += " | " + Group.getCountDownStr(Math.abs(diffTime), 1);
		String tempStr="";
		// A new RemoteViews is built on each call and replaces the widget's views, so every view
		// below must be set each time.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.hellowidget_layout);

		tempStr = NLSHelper.choose(
		                customNepali,
		                context,
		                R.string.left,
		                R.string.left_nep);
		updateViews.setTextViewText(R.id.time_left, tempStr);
		
		// With Nepali language and the custom font both on, raw strings are shown. Otherwise
		// NLSHelper maps them through string resources.
		if(NLSHelper.language_nepali && customNepali) 
			tempStr = context.getString(R.string.group) + " " + groupID;
		else tempStr = NLSHelper.choose(customNepali, context, R.string.group,
		                R.string.group_nep) + " " + NLSHelper.strToStringRes(groupID, context);
		
		updateViews.setTextViewText(R.id.widget_group, tempStr);
		if(NLSHelper.language_nepali && customNepali) 
			tempStr = grp.getStrTimeOnly(today - 1).toLowerCase();
		else tempStr = NLSHelper.strToStringRes(grp.getStrTimeOnly(today - 1).toLowerCase(), context);
		
		updateViews.setTextViewText(R.id.widget_schedule, tempStr);
		
		// getDate yields the month number (1-based, hence the -1), the day, a weekday name and the
		// year with its era suffix.
		String[] date = getDate(context);
		if(NLSHelper.language_nepali && customNepali) 
			tempStr= NLSCal.getProperMonth(Integer.parseInt(date[0])-1, context)+ ", "+date[1];
		else {
			 tempStr=NLSHelper.fixUC(context.getResources().getString(NLSHelper.monthsStringRes(Integer.parseInt(date[0])-1,context)));
			 tempStr= tempStr+", "+ NLSHelper.strToStringRes(date[1], context);
		}
		updateViews.setTextViewText(R.id.hw_month, tempStr);
		
		if(NLSHelper.language_nepali && customNepali) 
			tempStr=NLSConstants.NLS_DAYS[today-1].toUpperCase();
		else tempStr =NLSHelper.fixUC(context.getResources().getString(NLSHelper.dayStringRes(today-1))).toUpperCase();
		
		updateViews.setTextViewText(R.id.hw_day, tempStr);
		// date[3] is the year plus its " B.S." or " A.D." suffix, shown in upper case.
		tempStr = NLSHelper.choose(customNepali, context, date[3].toUpperCase());
		
		updateViews.setTextViewText(R.id.hw_year, tempStr);
		tempStr = NLSHelper.choose(customNepali, context,  Group.getCountDownStr(Math.abs(diffTime), 1));
		updateViews.setTextViewText(R.id.widget_countdown, tempStr);
		
		// The status text, its colour and the bulb image all follow the same sign test as the
		// countdown.
		if (diffTime < 0)
			tempStr=NLSHelper.choose(
	                        customNepali,
	                        context,
	                        R.string.off,
	                        R.string.off_np);
		else 
			tempStr = NLSHelper.choose(
                            customNepali,
                            context,
                            R.string.on,
                            R.string.on_np);
		updateViews.setTextViewText(R.id.widget_tvstatus,tempStr );
		updateViews.setTextColor(R.id.widget_tvstatus,(diffTime < 0) ? Color.parseColor("#DBDBDB")
		                : Color.parseColor("#00FF09"));
		updateViews.setImageViewResource(R.id.widget_status,(diffTime < 0) ? R.drawable.bulb_off_1 : R.drawable.bulb_on);

		// Open the app at this widget's group
		Intent intent = new Intent(context, Splashscreen.class);
		// GOTO carries the resolved group ID, so the splash screen can open that group.
		intent.putExtra("GOTO", groupID);
		// The widget ID serves as request code, which keeps different widgets' PendingIntents
		// apart. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,appWidgetId, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		Intent lightIntent = new Intent(context, LEDFlashlight.class);
		lightIntent.putExtra("CLOSE_AFTER_USE", true);
		PendingIntent ll = PendingIntent.getActivity(context, appWidgetId,
		    lightIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent globalIntent = new Intent(context, LocationListActivity.class);
		PendingIntent gg = PendingIntent.getActivity(context, appWidgetId,
		    globalIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent intent1 = new Intent(context, WidgetConfigActivity.class);
		intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The per-widget data Uri makes intents for different widgets unequal under
		// Intent.filterEquals, which ignores extras.
		intent1.setData(Uri.withAppendedPath(
		    Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
		PendingIntent pendingIntent1 = PendingIntent.getActivity(context,appWidgetId, intent1,PendingIntent.FLAG_UPDATE_CURRENT);

		// The schedule area opens the app, the group area opens the location list, and both the
		// countdown and status areas open the flashlight.
		updateViews.setOnClickPendingIntent(R.id.widget_schedule_layout,pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.widget_grouplayout, gg);
		updateViews.setOnClickPendingIntent(R.id.widget_countdownlayout, ll);
		updateViews.setOnClickPendingIntent(R.id.widget_statuslayout, ll);

		// Tell the AppWidgetManager to perform an update on the current app widget

		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}
	/**
	 * Builds four comma-separated fields and splits them: month number, day, weekday name, and
	 * year with " B.S." or " A.D." appended. B.S. is the default: it converts today's date,
	 * formatted "yyyy-MM-d", through NLSDateConverter and adds one to the converted month. A.D.
	 * formats the same calendar directly in the default locale.
	 */
	public static String[] getDate(Context context){
		String date="";
		if(PreferenceManager.getDefaultSharedPreferences(context).getString("dateformat","B.S.").equalsIgnoreCase("B.S.")){
			NLSDateConverter ndc = new NLSDateConverter();
			DateHolder newDate = ndc.convertADToBS(Group.easyDateFormat(NLSCal.getNepalCal(), "yyyy-MM-d"),"-");
			date+=(newDate.month+1);
			date+=","+newDate.day;
			date+=","+NLSConstants.NLS_DAYS[NLSCal.getNepalCal().get(Calendar.DAY_OF_WEEK)-1];
			date+=","+newDate.year +" B.S.";
		}
		else {
			date =  new SimpleDateFormat("MM,d,EEE,yyyy").format(NLSCal.getNepalCal().getTime())+" A.D.";
		}
		return date.split(",");
	}
	/**
	 * Returns the IDs of every placed instance of this provider, or an empty array when there are
	 * none.
	 */
	private int[] widgetsInstalled(Context context)
	{
		ComponentName thisWidget = new ComponentName(context,
		    WidgetProvider.class);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		return mgr.getAppWidgetIds(thisWidget);
	}

	/**
	 * Schedules a repeating wake-up broadcast of ACTION_APPWIDGET_UPDATE to this provider every 60
	 * s, first at the next minute boundary. At 37.4 s past the minute, (60 - 37) * 1000 = 23000 ms
	 * is added, so ticks land 0.4 s after each minute.
	 */
	public void startAlarm(Context c)
	{
		AlarmManager alarmManager = (AlarmManager) c .getSystemService(Context.ALARM_SERVICE);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Class serviceClass = WidgetProvider.class;
		
		    Intent intentUpdate = new Intent(c, serviceClass);
		    intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		    // Request code 0 and this exact intent must match cancelAlarmManager's, so that the
		    // two PendingIntents compare equal.
		    PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(c,0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		    long sec = 60;
		    long nextEvent =  (System.currentTimeMillis() + (60 - (System.currentTimeMillis()/1000)%60)*1000);
		    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,nextEvent ,1000 * sec,pendingIntentAlarm);
		    Log.d(WidgetProvider.class.getName(), "Pait Alarm Set NEXT : "
			    + Group.formatDates(new java.sql.Date(nextEvent)));

	}
		
	/**
	 * Rebuilds the same broadcast intent with request code 0, so it matches startAlarm's
	 * PendingIntent and the cancel removes that alarm.
	 */
	protected static void cancelAlarmManager(Context context)
	{
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentUpdate = new Intent(context, WidgetProvider.class);
		intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.cancel(pendingIntentAlarm);
		Log.d("cancelAlarmManager", "Cancelled Alarm. Action = "+ AppWidgetManager.ACTION_APPWIDGET_UPDATE);

	}
/**
 * Draws the time in white on a 160x84 bitmap, centred at x = 80 (half the width) with its baseline
 * at y = 60. The font is a bundled asset chosen by the Nepali language flag.
 */
public static Bitmap buildUpdate(Context context, String time) {
        Bitmap myBitmap = Bitmap.createBitmap(160, 84,Bitmap.Config.ARGB_4444);

        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        Typeface clock;
        
        if(NLSHelper.language_nepali) clock= Typeface.createFromAsset(context.getAssets(), "madan.ttf");
        else clock = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clock);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(time, 80, 60, paint);
        return myBitmap;
}
}
