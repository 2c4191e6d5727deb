/*
 * Runs the alarm code under Robolectric against a schedule written through StandIn. Two tests
 * store a week in which group 3 loses power once today, then check that the reminder and battery
 * alarms are set at the right lead and that firing them posts the expected notifications. A third
 * checks that an auto update waits while offline and, after a connectivity broadcast, stores the
 * newer schedule, notifies and sets the next check. ShadowAlarmManager records every alarm set, so
 * trigger times and saved intents can be read back.
 */
package com.cms.xml.alarmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.cms.xml.BatteryObserverHandler;
import com.cms.xml.SettingPreference;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersAndAutoUpdateTest {

    private Context context;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Stores a schedule whose group 3 goes off today at the given minute and stays off for an hour. */
    private long storeLightsOffAt(long millis) throws Exception {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(millis);
        // Rounded down to a whole minute, because the schedule text carries only hours and
        // minutes.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");
        // A start of 14:07 gives "14:07-15:07"; the one-hour end is formatted from the rounded
        // start.
        String slot = hm.format(start.getTime()) + "-" + hm.format(start.getTimeInMillis() + 3600000L);
        StringBuilder week = new StringBuilder("3=");
        for (int day = 0; day < 7; day++) {
            // Today's index is DAY_OF_WEEK minus 1, so on a Tuesday the line reads
            // "3=NA|NA|14:07-15:07|NA|NA|NA|NA".
            week.append(day > 0 ? "|" : "").append(day == start.get(Calendar.DAY_OF_WEEK) - 1 ? slot : "NA");
        }
        String schedule = new String(Files.readAllBytes(new File("stubs/data/schedule.txt").toPath()), "UTF-8");
        // Only the group 3 line and the counter line change. The counter takes the millis, so each
        // call writes a different value.
        StandIn.write("schedule.txt", schedule.replaceAll("(?m)^3=.*$", week.toString())
                .replaceAll("(?m)^counter=.*$", "counter=" + millis));
        ScheduleSync.syncSchedule(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("groupselect", "3")
                .putString("notificationtime", "15").putBoolean("enablenotification", true).commit();
        return start.getTimeInMillis();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> scheduled(AlarmManager alarms) {
        return shadowOf(alarms).getScheduledAlarms();
    }

    @Test
    public void theReminderIsSetBeforeTheChangeAndPostsTheNotification() throws Exception {
        long start = storeLightsOffAt(System.currentTimeMillis() + 40 * 60000L);

        NotificationAlarm.scheduleNotification(context);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A slot 40 minutes ahead with a 15-minute lead gives an alarm 25 minutes from now, within
        // one second of start minus 15 minutes.
        assertEquals(start - 15 * 60000L, alarm.triggerAtTime, 1000);

        // When the alarm goes off, 15 minutes are left: it posts the reminder and sets the next alarm.
        // The slot starts on a whole minute, and the notice rounds the seconds left to whole minutes:
        // wait past the seconds that would leave under 14.5 minutes, or 15.5.
        while ((System.currentTimeMillis() / 1000 + 30) % 60 > 55 || (System.currentTimeMillis() / 1000 + 30) % 60 == 0) {
            Thread.sleep(1000);
        }
        start = storeLightsOffAt(System.currentTimeMillis() + 15 * 60000L + 30000L);
        // Delivers the alarm's saved intent straight to the receiver, as the alarm manager would
        // when the alarm fires.
        new AlarmNLSBroadcast().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("15 min Remaining for Lights OFF", shadowOf(posted).getContentText().toString());
        // The next alarm: at the change itself, or 15 minutes before it while more than that is left.
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(next - start) < 1000 || Math.abs(next - (start - 15 * 60000L)) < 60000);
    }

    @Test
    public void aBatteryLeadChosenInSettingsArmsItsAlarmWhichPostsTheNotice() throws Exception {
        long start = storeLightsOffAt(System.currentTimeMillis() + 40 * 60000L);
        NotificationAlarm.scheduleNotification(context);
        ListPreference lead = (ListPreference) Robolectric.buildActivity(SettingPreference.class).setup().get()
                .findPreference("batteryobservertime");

        // What the list's dialog does when "30 Minutes" is chosen.
        if (lead.getOnPreferenceChangeListener().onPreferenceChange(lead, "30")) {
            lead.setValue("30");
        }

        // Two alarms are expected: the 15-minute reminder and the new 30-minute battery alarm.
        assertEquals(2, scheduled(alarms).size());
        ShadowAlarmManager.ScheduledAlarm battery = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(shadowOf(battery.operation).getSavedIntent().hasExtra("batteryobserver"));
        assertEquals(start - 30 * 60000L, battery.triggerAtTime, 60000);
        // The phone's battery: 45 of 50.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // The sticky battery broadcast is in place before the receiver runs, so it reads 45 of 50,
        // which is 90%.
        new AlarmNLSBroadcast().onReceive(context, shadowOf(battery.operation).getSavedIntent());
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Battery Reminder", shadowOf(posted).getContentTitle().toString());
        String notice = shadowOf(posted).getContentText().toString();
        // Only the start and end of the text are fixed, since the time left in the middle depends
        // on when the test runs.
        assertTrue(notice, notice.startsWith("Battery 90% : ") && notice.endsWith("Remaining for Lights OFF"));

        BatteryObserverHandler.cancelBatteryObserver(context);
        // Cancelling removes only the battery alarm; the reminder stays set.
        assertEquals(1, scheduled(alarms).size());
        assertFalse(shadowOf(scheduled(alarms).get(0).operation).getSavedIntent().hasExtra("batteryobserver"));
    }

    @Test
    public void autoUpdateStoresANewScheduleAndNotifiesOrWaitsForTheNetwork() throws Exception {
        // Stores the unchanged schedule first, so the edited one below counts as newer.
        ScheduleSync.syncSchedule(context);
        String schedule = new String(Files.readAllBytes(new File("stubs/data/schedule.txt").toPath()), "UTF-8");
        // Moves the counter and the effective date one month on, and the test expects the next
        // check to find this as an update.
        StandIn.write("schedule.txt", schedule.replace("counter=2081-08-001", "counter=2081-09-001").replace("effdate=2081-08-01", "effdate=2081-09-01"));

        StandIn.offline();
        AlarmAutoUpdateBroadcast.checkUpdate(context);
        // While offline, the check only records that it is waiting for the network.
        assertTrue(SettingsPrefs.getNlsBoolean(context, "AUTOUPDATE_WITH_INTERNET"));

        StandIn.online();
        new AlarmAutoUpdateBroadcast().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The update finishes off the test thread, so this polls until the waiting flag is
        // cleared.
        StandIn.waitFor(() -> !SettingsPrefs.getNlsBoolean(context, "AUTOUPDATE_WITH_INTERNET"));

        assertEquals("2081-09-01", SettingsPrefs.getNlsString(context, "EFFDATE"));
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Eff From : 2081-09-01", shadowOf(posted).getContentText().toString());
        // The next automatic check is set five days ahead, within a minute.
        assertEquals(System.currentTimeMillis() + 5 * AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 60000);
    }
}
