/*
 * Serves two events for the current Nepali month and starts the app twice. The second start finds
 * no calendar data and starts TithiService for the year; the test runs that service by hand. Then
 * it checks the stored days, the number of retries when the year fails, the calendar tab's header,
 * pager position, grid cells, selected day and event list, whether a refreshed month keeps its new
 * event, and the offline message.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.calendar.util.NepaliText;
import com.cms.xml.data.CalendarDao;
import com.cms.xml.service.TithiService;
import com.cms.xml.testing.StandIn;
import com.cms.xml.ui.calendar.CalendarFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    private CalendarDate today;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The month is zero-padded in the MM-DD keys of events.csv, with events on days 10 and 20.
        // The bold markup must be gone when the event is shown.
        today = new CalendarDate(Calendar.getInstance()).toNepali();
        StandIn.write("events.csv", String.format("%02d-10,Test festival,A day off,\n%02d-20,<b>Fair</b>,Market day,\n",
                today.month, today.month));
    }

    /** Two starts: the first downloads the schedule, the second finds no calendar data and fetches the year. */
    private void startTwiceAndRunTheCalendarService() throws Exception {
        AppStartTest.launch();
        AppStartTest.launch();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TithiService.class.getName(), service.getComponent().getClassName());
        assertEquals(BsDateConverter.getDatePrefix(), service.getStringExtra("year"));
        Robolectric.buildIntentService(TithiService.class, service).create().handleIntent();
        final CalendarDao dao = new CalendarDao(RuntimeEnvironment.getApplication());
        // Month 12 having rows is the sign that the year has been stored.
        StandIn.waitFor(() -> dao.loadByMonth(BsDateConverter.getDatePrefix() + "-12").size() > 0);
    }

    @Test
    public void aStartWithoutCalendarDataFetchesAndStoresTheYear() throws Exception {
        startTwiceAndRunTheCalendarService();

        CalendarDao dao = new CalendarDao(RuntimeEnvironment.getApplication());
        String month = String.format("%04d-%02d", today.year, today.month);
        // Each month holds one row per day, so the row count equals the month's length.
        assertEquals(BsDateConverter.getDaysInMonth(today.year, today.month), dao.loadByMonth(month).size());
        assertEquals(BsDateConverter.getDaysInMonth(today.year, 12),
                dao.loadByMonth(BsDateConverter.getDatePrefix() + "-12").size());
        // No further service may have been started after the year was stored.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null ? 0 : 1);
    }

    @Test
    public void aFailingYearIsAskedForOnceMoreOnly() throws Exception {
        // An empty served file makes the year fetch fail.
        StandIn.write("tithis.txt", "");
        AppStartTest.launch();
        AppStartTest.launch();
        int before = StandIn.hits("calendar-api.example/tithi/api/v1/tithi");
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(TithiService.class, service).create().handleIntent();

        // Exactly four more requests are expected. The two extra settles give any later request
        // time to arrive before the count is checked.
        StandIn.waitFor(() -> StandIn.hits("calendar-api.example/tithi/api/v1/tithi") >= before + 4);
        StandIn.settle(0);
        StandIn.settle(0);
        assertEquals(before + 4, StandIn.hits("calendar-api.example/tithi/api/v1/tithi"));
    }

    private static CalendarFragment2 calendarTab(MainActivityV2 main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment2) {
                return (CalendarFragment2) f;
            }
        }
        return null;
    }

    @Test
    public void theTabShowsTheMonthItsDaysAndEvents() throws Exception {
        startTwiceAndRunTheCalendarService();
        MainActivityV2 main = AppStartTest.mainScreen(AppStartTest.launch());
        CalendarFragment2 calendar = calendarTab(main);
        TextView header = calendar.getView().findViewById(R.id.monthYear);
        assertEquals(NepaliText.toNepaliDigits("" + today.year) + " " + NepaliText.monthName(today.month), header.getText().toString());

        ViewPager months = calendar.getView().findViewById(R.id.calendarPager);
        // Pages count months from month 1 of 2000: (year − 2000) × 12 + month − 1. For example,
        // month 9 of 2081 gives 81 × 12 + 8 = 980.
        assertEquals((today.year - 2000) * 12 + today.month - 1, months.getCurrentItem());
        Fragment month = (Fragment) ((FragmentStatePagerAdapter) months.getAdapter()).instantiateItem(months, months.getCurrentItem());
        GridView grid = month.getView().findViewById(R.id.calendar);
        // dayOfWeek returns Calendar constants with SUNDAY = 1, so subtracting one gives a
        // zero-based column. The item there is day 1, and nine cells on is day 10.
        int firstColumn = BsDateConverter.dayOfWeek(new CalendarDate(today.year, today.month, 1)) - 1;
        assertEquals(1, grid.getAdapter().getItem(firstColumn));
        assertEquals(10, grid.getAdapter().getItem(firstColumn + 9));
        // Cell views are reused: a blank cell's view for a day, today's view for another day.
        int blank = 0;
        // Stops at the first cell whose item is not a positive day number.
        while ((int) grid.getAdapter().getItem(blank) > 0) {
            blank++;
        }
        // The blank cell's view is passed as the view to reuse for day 1, which must show its date
        // container again.
        View cell = grid.getAdapter().getView(firstColumn, grid.getAdapter().getView(blank, null, grid), grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.date_container).getVisibility());
        int todayCell = 0;
        while ((int) grid.getAdapter().getItem(todayCell) != today.day) {
            todayCell++;
        }
        // Today's view is reused for another day: day 1's cell, or the next cell when today is day
        // 1. It must not keep today's color.
        cell = grid.getAdapter().getView(todayCell == firstColumn ? todayCell + 1 : firstColumn,
                grid.getAdapter().getView(todayCell, null, grid), grid);
        assertTrue(((TextView) cell.findViewById(R.id.tv_nepaliDate)).getCurrentTextColor()
                != main.getResources().getColor(R.color.calendar_today));

        // Clicking position firstColumn + 9 selects day 10. Its event is shown, and the
        // selected-date label ends in year/month/10 in Nepali digits, with the month not
        // zero-padded.
        grid.performItemClick(null, firstColumn + 9, firstColumn + 9);
        TextView event = calendar.getView().findViewById(R.id.selected_date_event);
        assertEquals("Test festival", event.getText().toString());
        String selected = ((TextView) calendar.getView().findViewById(R.id.selected_date)).getText().toString();
        assertTrue(selected, selected.endsWith(NepaliText.toNepaliDigits(today.year + "/" + today.month + "/10")));

        RecyclerView events = calendar.getView().findViewById(R.id.recycler_view_today_in_nepal);
        assertEquals(2, events.getAdapter().getItemCount());
        // Row 1 is the second event: the bold markup is gone and the day shows in Nepali digits.
        RecyclerView.ViewHolder row = events.getAdapter().createViewHolder(new FrameLayout(main), events.getAdapter().getItemViewType(1));
        events.getAdapter().bindViewHolder(row, 1);
        assertEquals("Fair", ((TextView) row.itemView.findViewById(R.id.tv_event)).getText().toString());
        assertEquals(NepaliText.toNepaliDigits("20"), ((TextView) row.itemView.findViewById(R.id.tv_event_day)).getText().toString());
    }

    @Test
    public void aRefreshedMonthKeepsItsNewEventAfterMovingAwayAndBack() throws Exception {
        startTwiceAndRunTheCalendarService();
        CalendarFragment2 calendar = calendarTab(AppStartTest.mainScreen(AppStartTest.launch()));
        final RecyclerView events = calendar.getView().findViewById(R.id.recycler_view_today_in_nepal);
        StandIn.write("events.csv", String.format("%02d-10,Test festival,A day off,\n%02d-15,New event,Added,\n%02d-20,Fair,Market day,\n",
                today.month, today.month, today.month));

        SwipeRefreshLayout refresh = calendar.getView().findViewById(R.id.swipeRefreshEvents);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refreshed list shows the three events and its "last_item" row.
        StandIn.waitFor(() -> events.getAdapter().getItemCount() == 4);
        calendar.getView().findViewById(R.id.next).performClick();
        calendar.getView().findViewById(R.id.prev).performClick();

        // Three rows against two before the refresh: after moving away and back, the month still
        // has the new event.
        assertEquals(3, events.getAdapter().getItemCount());
    }

    @Test
    public void offlineWithoutCalendarDataTheTabSaysSo() throws Exception {
        StandIn.offline();
        CalendarFragment2 calendar = calendarTab(AppStartTest.mainScreen(AppStartTest.launch()));

        TextView message = calendar.getView().findViewById(R.id.tv_error_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(calendar.getString(R.string.no_calendar_data), message.getText().toString());

        SwipeRefreshLayout refresh = calendar.getView().findViewById(R.id.swipeRefreshEvents);
        // Set by hand first, so the assert shows the offline refresh clears it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertFalse(refresh.isRefreshing());
    }
}
