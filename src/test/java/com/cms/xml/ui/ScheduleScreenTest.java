/*
 * Robolectric tests of the schedule screens. They cover the full week with one tab per group,
 * opening straight to the group named by Splashscreen.gotoTarget, the hand-over to ConnectionCheck
 * when offline with nothing loaded, and the SMS screen that shares one group's week. Most tests
 * call AppStartTest.launch first so that a schedule is loaded.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.adapter.ScheduleAdapter;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.testing.StandIn;
import com.cms.xml.utils.ConnectionCheck;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // gotoTarget is static and one test sets it to "5"; clearing it here keeps that choice out
        // of later tests.
        Splashscreen.gotoTarget = "";
    }

    /**
     * Robolectric only records the activity that main starts, so the helper builds
     * ScheduleActivity from that recorded intent and lets it settle before returning.
     */
    private ScheduleActivity openFullSchedule() throws Exception {
        MainActivityV2 main = AppStartTest.mainScreen(AppStartTest.launch());
        shadowOf(main).clickMenuItem(R.id.action_full_schedule);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        StandIn.settle(0);
        return schedule;
    }

    private static TextView view(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id);
    }

    @Test
    public void theFullScheduleShowsEachGroupsWeek() throws Exception {
        ScheduleActivity schedule = openFullSchedule();
        // The banner state is written in the background, so the test waits for index 3 before
        // checking its URL.
        StandIn.waitFor(() -> SettingsPrefs.getLastBanner(schedule) == 3);
        assertEquals("http://api.vendor.example/images/banner3.png", SettingsPrefs.getBannerUrl(schedule));

        TabLayout tabs = schedule.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Effective from 2081-08-01", ((TextView) schedule.findViewById(R.id.textView_base_ab_title)).getText().toString());
        // A second adapter on the third group's day labels lets each row be bound directly,
        // without scrolling the pager.
        ScheduleAdapter adapter = new ScheduleAdapter(schedule, R.layout.list_schedule_row, Splashscreen.groupEntries[2].dayLabels, 3);
        assertEquals(7, adapter.getItemCount());
        // Each day has two four-hour windows that start one hour later than the day before,
        // wrapping from Wednesday's 10 am to Thursday's 4 am.
        String[] slots = {"07:00 am - 11:00 am\n05:00 pm - 09:00 pm", "08:00 am - 12:00 pm\n06:00 pm - 10:00 pm",
                "09:00 am - 01:00 pm\n07:00 pm - 11:00 pm", "10:00 am - 02:00 pm\n08:00 pm - 11:59 pm",
                "04:00 am - 08:00 am\n02:00 pm - 06:00 pm", "05:00 am - 09:00 am\n03:00 pm - 07:00 pm",
                "06:00 am - 10:00 am\n04:00 pm - 08:00 pm"};
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        for (int day = 0; day < 7; day++) {
            // A fresh holder for each day, under a throwaway FrameLayout parent with view type 0,
            // so no day's text carries over.
            RecyclerView.ViewHolder row = adapter.createScheduleViewHolder(new FrameLayout(schedule), 0);
            adapter.bindScheduleViewHolder((ScheduleAdapter.ScheduleViewHolder) row, day);
            assertEquals(slots[day], view(row, R.id.item_schedule1).getText().toString());
            assertEquals(days[day], view(row, R.id.date_dayofweek).getText().toString());
            // Four hours plus four gives "8 h " with no minutes part. Wednesday's evening window
            // stops at 11:59 pm, so that day gives 4 h + 3 h 59 m = "7 h 59 m".
            assertEquals(day == 3 ? "7 h 59 m" : "8 h ", view(row, R.id.tv_totalhrs).getText().toString());
            assertTrue(view(row, R.id.date_year).getText().toString().endsWith(" B.S."));
        }
    }

    @Test
    public void gotoTargetOpensItsGroup() throws Exception {
        AppStartTest.launch();
        Splashscreen.gotoTarget = "5";
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();

        // Groups are numbered from 1 and pager pages from 0, so target "5" opens page 4.
        assertEquals(4, ((ViewPager) schedule.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void offlineWithoutAScheduleOpensTheNoConnectionScreen() throws Exception {
        // Without a launch nothing is loaded, so while offline the schedule screen must hand over
        // to ConnectionCheck.
        StandIn.offline();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();

        Intent next = shadowOf(schedule).getNextStartedActivity();
        assertEquals(ConnectionCheck.class.getName(), next.getComponent().getClassName());
        ConnectionCheck check = Robolectric.buildActivity(ConnectionCheck.class, next).setup().get();
        check.findViewById(R.id.connect).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
        assertTrue(check.isFinishing());
    }

    @Test
    public void smsSendsTheChosenGroupsWeek() throws Exception {
        AppStartTest.launch();
        SMS sms = Robolectric.buildActivity(SMS.class).setup().get();
        WheelView wheel = sms.findViewById(R.id.hour);
        // A tap on the wheel's lower row picks the next group: 3 becomes 4.
        long t = SystemClock.uptimeMillis();
        // Five sixths of the height falls in the row below the centre; a DOWN and an UP 50 ms
        // apart at one point read as a tap, not a fling.
        float y = wheel.getHeight() * 5 / 6f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("4", ((TextView) sms.findViewById(R.id.smsgroup)).getText().toString());

        sms.findViewById(R.id.smsOK).performClick();

        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);

        // Only the start is checked: the header lines, then each day's short name and its windows
        // in 24-hour form, so 6:00 pm appears as 18:00.
        assertTrue(text, text.startsWith("Group:4\nFrom:2081-08-01\nSun\n08:00 - 12:00\n18:00 - 22:00\nMon\n09:00 - 13:00\n"));
        assertTrue(sms.isFinishing());
    }
}
