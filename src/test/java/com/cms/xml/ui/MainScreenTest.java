/*
 * Checks the main screen opened through AppStartTest: the drawer entries and the screens they
 * start, the schedule menu items, back handling and the load-shedding overlay. Each test starts
 * StandIn and resets the static Splashscreen.gotoTarget. Tests that need a changed schedule or
 * preference write it before open, so the launch reads the changed data. pickDrawerItem taps an
 * entry and waits until either an activity start or a toast appears. It returns the started
 * intent, or null when only a toast came, which lets the offline cases reuse the same helper.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cms.xml.R;
import com.cms.xml.SettingPreference;
import com.cms.xml.customviews.LEDFlashlight;
import com.cms.xml.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by open and replaced after a relaunch; text and pickDrawerItem read whichever screen it
     * holds.
     */
    private MainActivityV2 main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Splashscreen.gotoTarget = "";
    }

    private void open() throws Exception {
        main = AppStartTest.mainScreen(AppStartTest.launch());
    }

    private Intent pickDrawerItem(int position) throws Exception {
        ListView drawer = main.findViewById(R.id.listViewDrawer);
        ShadowToast.reset(); // the start's own toast must not end the wait
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // Either signal ends the wait, because an item that can open starts a screen while an
        // offline one only shows a toast.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // getNextStartedActivity removes the intent it returns, so each call sees only the latest
        // tap.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachDrawerItemStartsItsScreen() throws Exception {
        open();
        // Index i holds the screen that drawer item i must start; items 4 and 5 both open
        // DashboardBaseActivity and differ only by their arg_in_app extra, which is checked for
        // item 5 below.
        Class<?>[] screens = {LocationListActivity.class, MapRoutes.class, SMS.class, LEDFlashlight.class,
                DashboardBaseActivity.class, DashboardBaseActivity.class, PodcastActivity.class,
                SettingPreference.class, AboutApp.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals("item " + i, screens[i].getName(), pickDrawerItem(i).getComponent().getClassName());
        }
        assertEquals("Popular Apps", pickDrawerItem(5).getStringExtra("arg_in_app"));

        // Offline, items 4 to 6 start nothing and each shows the internet error toast instead.
        StandIn.offline();
        for (int i = 4; i <= 6; i++) {
            assertNull(pickDrawerItem(i));
            assertEquals("Try Again Later! Internet Error!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void updateSchedulePicksUpAChangedScheduleAndOfflineShowsTheDialog() throws Exception {
        open();
        // The schedule is read from the working directory, its counter is changed and group 3's
        // line is replaced, so the update sees a schedule that differs from the one already
        // loaded.
        String schedule = new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/schedule.txt").toPath()), "UTF-8");
        StandIn.write("schedule.txt", schedule.replace("counter=2081-08-001", "counter=2081-08-002")
                .replace("3=7:00-11:00,17:00-21:00|", "3=6:00-8:00|"));

        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.action_update_schedule);
        // A successful update restarts MainActivityV2 and shows the success toast.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(MainActivityV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("New Schedule Updated Successfully!", ShadowToast.getTextOfLatestToast());
        // Index 2 holds group 3's entry, whose first day label now shows the new 6:00-8:00 slot in
        // 12-hour form.
        assertEquals("06:00 am - 08:00 am", Splashscreen.groupEntries[2].dayLabels[0]);

        // After a relaunch and with the network off, the same menu item adds the "no-internet"
        // fragment in the drawer's child manager and starts no screen.
        main = AppStartTest.mainScreen(AppStartTest.launch());
        StandIn.offline();
        shadowOf(main).clickMenuItem(R.id.action_update_schedule);
        StandIn.settle(0);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertNotNull(drawer.getChildFragmentManager().findFragmentByTag("no-internet"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fullScheduleMenuOpensTheWeeklySchedule() throws Exception {
        open();
        shadowOf(main).clickMenuItem(R.id.action_full_schedule);
        assertEquals(ScheduleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheFirstTabLeavesTheApp() throws Exception {
        open();
        // The first start shows the drawer; it is closed first.
        ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(main.findViewById(R.id.navigation_drawer), false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theOverlayShowsTheGroupsStatusAndTimeLeft() throws Exception {
        // Group 3 is in load-shedding now: its slot today runs from an hour ago to two hours from now.
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The slot starts an hour ago and ends just under two hours from now, clamped to today's
        // 00:00 and 23:59 so it never crosses midnight; at 22:30 it runs 21:30-23:59, and at 00:20
        // it runs 00:00-02:19.
        long start = Math.max(now.getTimeInMillis() - 3600000L, startOfDay(now, 0, 0));
        long end = Math.min(now.getTimeInMillis() + 2 * 3600000L - 60000L, startOfDay(now, 23, 59));
        String slot = hm(start) + "-" + hm(end);
        StringBuilder week = new StringBuilder("3=");
        for (int day = 0; day < 7; day++) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so day index 0 is Sunday; only today gets
            // the slot, every other day gets NA, and the days are joined by "|".
            week.append(day > 0 ? "|" : "").append(day == now.get(java.util.Calendar.DAY_OF_WEEK) - 1 ? slot : "NA");
        }
        String schedule = new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/schedule.txt").toPath()), "UTF-8");
        // (?m) makes ^ and $ match at each line, so only the line that starts with "3=" is
        // replaced.
        StandIn.write("schedule.txt", schedule.replaceAll("(?m)^3=.*$", week.toString()));
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("groupselect", "3").commit();
        open();
        View overlay = main.findViewById(R.id.customScheduleView);
        // The overlay stays hidden until the floating button is pressed.
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        main.findViewById(R.id.fab).performClick();

        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("left for the lights to come back", text(R.id.tv_loadshedding_message));
        // Minutes left are computed after the screen computed its own, so the screen may show one
        // minute more if a minute boundary passed in between; both values are accepted, e.g. 119
        // minutes gives "01 h 59 m" and 120 gives "02 h 00 m".
        long minutesLeft = (end - System.currentTimeMillis()) / 60000;
        String shown = text(R.id.tv_hr_remaining) + text(R.id.tv_min_remaining);
        assertTrue(shown, shown.equals(String.format("%02d h %02d m", minutesLeft / 60, minutesLeft % 60))
                || shown.equals(String.format("%02d h %02d m", (minutesLeft + 1) / 60, (minutesLeft + 1) % 60)));
        assertEquals(new java.text.SimpleDateFormat("hh:mm aa").format(start).toLowerCase() + " - "
                + new java.text.SimpleDateFormat("hh:mm aa").format(end).toLowerCase(), text(R.id.tv_today_time_schedule));
        // Tomorrow's NA is shown in lower case.
        assertEquals("na", text(R.id.tv_tomorrow_schedule));

        main.findViewById(R.id.fab).performClick();
        // Hiding is not checked right after the second click but after StandIn.settle(500).
        StandIn.settle(500);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    private String text(int id) {
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the date of now at the given hour and minute, with seconds and milliseconds zeroed;
     * cloning leaves the caller's calendar unchanged.
     */
    private static long startOfDay(java.util.Calendar now, int hour, int minute) {
        java.util.Calendar c = (java.util.Calendar) now.clone();
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * H:mm is 24-hour without a leading zero on the hour, e.g. 6:00 or 17:00, the form the
     * schedule lines use.
     */
    private static String hm(long millis) {
        return new java.text.SimpleDateFormat("H:mm").format(millis);
    }
}
