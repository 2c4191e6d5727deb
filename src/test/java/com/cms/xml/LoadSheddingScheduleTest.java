/*
 * Checks LoadSheddingSchedule against hand-built weeks. For the next-change tests, slots are
 * placed relative to the current Nepal time; for the totals and text tests, they sit at fixed
 * offsets. Each week is a list of seven day lists, index 0 being Sunday. A day holding one default
 * TimeSlot stands for a day without load-shedding.
 */
package com.cms.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.config.TimeSlot;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The schedule maths on weeks built around the current moment. */
public class LoadSheddingScheduleTest {

    private static final long MIN = 60 * 1000L;
    private static final long HOUR = 60 * MIN;

    /**
     * Sets both the Calendar fields and the millisecond fields, so the schedule can read either.
     */
    private static TimeSlot slot(long startMillis, long endMillis) {
        TimeSlot slot = new TimeSlot();
        slot.start = Calendar.getInstance();
        slot.start.setTimeInMillis(startMillis);
        slot.end = Calendar.getInstance();
        slot.end.setTimeInMillis(endMillis);
        slot.startMillis = startMillis;
        slot.endMillis = endMillis;
        return slot;
    }

    /** Seven days without load-shedding, as parsed from "NA". */
    private static List<List<TimeSlot>> emptyWeek() {
        List<List<TimeSlot>> week = new ArrayList<List<TimeSlot>>();
        for (int i = 0; i < 7; i++) {
            List<TimeSlot> day = new ArrayList<TimeSlot>();
            day.add(new TimeSlot());
            week.add(day);
        }
        return week;
    }

    private static int today() {
        return DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static long now() {
        return DateTimeUtils.nowInNepal().getTimeInMillis();
    }

    private static void assertNear(long expected, long actual) {
        // Allows 5 seconds, because the test and the schedule each read the clock separately.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 5000);
    }

    @Test
    public void timeToNextChangeInsideASlotCountsToItsEndPlusAMinute() {
        long now = now();
        List<List<TimeSlot>> week = emptyWeek();
        List<TimeSlot> day = new ArrayList<TimeSlot>();
        day.add(slot(now - HOUR, now + 2 * HOUR));
        week.set(today(), day);

        long diff = new LoadSheddingSchedule("3", week).timeToNextChange();

        // Inside a slot the expected result is negative: -7,200,000 + 60,000 = -7,140,000 ms.
        assertNear(-(2 * HOUR) + MIN, diff);
    }

    @Test
    public void timeToNextChangeBetweenSlotsCountsToTheNextStart() {
        long now = now();
        List<List<TimeSlot>> week = emptyWeek();
        List<TimeSlot> day = new ArrayList<TimeSlot>();
        day.add(slot(now - 3 * HOUR, now - HOUR));
        day.add(slot(now + 90 * MIN, now + 4 * HOUR));
        week.set(today(), day);

        // Between slots the value is positive: the next start is 90 minutes, or 5,400,000 ms,
        // away.
        assertNear(90 * MIN, new LoadSheddingSchedule("3", week).timeToNextChange());
    }

    @Test
    public void timeToNextChangeAfterTheWeeksLastSlotWrapsToNextWeek() {
        long now = now();
        List<List<TimeSlot>> week = emptyWeek();
        List<TimeSlot> day = new ArrayList<TimeSlot>();
        day.add(slot(now - 3 * HOUR, now - 2 * HOUR));
        week.set(today(), day);
        LoadSheddingSchedule schedule = new LoadSheddingSchedule("1", week);

        // The same slot next week starts 168 hours after its start 3 hours ago, so 165 hours lie
        // ahead.
        assertNear(7 * 24 * HOUR - 3 * HOUR, schedule.timeToNextChange());
        // The appended next-week day is taken off again.
        assertEquals(7, week.size());
    }

    @Test
    public void aWeekWithoutSlotsHasNoChange() {
        assertEquals(0, new LoadSheddingSchedule("2", emptyWeek()).timeToNextChange());
        // Both a week of default slots and an empty list are expected to give 0.
        assertEquals(0, new LoadSheddingSchedule("2", new ArrayList<List<TimeSlot>>()).timeToNextChange());
    }

    @Test
    public void dayAndWeeklyTotals() {
        List<List<TimeSlot>> week = emptyWeek();
        List<TimeSlot> sunday = new ArrayList<TimeSlot>();
        sunday.add(slot(0, 4 * HOUR));
        sunday.add(slot(10 * HOUR, 13 * HOUR));
        week.set(0, sunday);
        List<TimeSlot> friday = new ArrayList<TimeSlot>();
        friday.add(slot(20 * HOUR, 22 * HOUR + 30 * MIN));
        week.set(5, friday);

        LoadSheddingSchedule schedule = new LoadSheddingSchedule("4", week);

        // Sunday holds 4 hours plus 3 hours, and Friday's 20:00 to 22:30 slot gives 150 minutes.
        // The week adds up to 9 h 30 m, or 34,200,000 ms.
        assertEquals(7 * HOUR, schedule.getDayDuration(0));
        assertEquals(0, schedule.getDayDuration(1));
        assertArrayEquals(new long[]{7 * HOUR, 0, 0, 0, 0, 150 * MIN, 0}, schedule.dailyDurations);
        assertEquals(9 * HOUR + 30 * MIN, schedule.totalDuration);
        assertEquals("09:30", LoadSheddingSchedule.formatDuration(schedule.totalDuration, 1));
        assertEquals("9 h 30 m", LoadSheddingSchedule.formatDuration(schedule.totalDuration, 2));
        // In format 2 a 30-second duration shows as "0min", unlike the hours-and-minutes form
        // above.
        assertEquals("0min", LoadSheddingSchedule.formatDuration(30 * 1000, 2));
    }

    @Test
    public void textOfTheWeek() {
        List<List<TimeSlot>> week = emptyWeek();
        for (int i = 0; i < 7; i++) {
            if (i != 3) {
                week.set(i, new ArrayList<TimeSlot>());
                for (String range : new String[]{"5:00-9:00", "17:30-21:00"}) {
                    TimeSlot slot = new TimeSlot();
                    // Times go in unpadded, as "5:00", and the summary is expected to print them
                    // zero-padded.
                    slot.setStartFromTime(i, range.split("-")[0]);
                    slot.setEndFromTime(i, range.split("-")[1]);
                    week.get(i).add(slot);
                }
            }
        }
        LoadSheddingSchedule schedule = new LoadSheddingSchedule("5", week);

        String text = schedule.buildSummary();

        assertTrue(text, text.startsWith("Sun\n05:00 - 09:00\n17:30 - 21:00\nMon\n"));
        // Index 3, Wednesday, keeps its default TimeSlot from emptyWeek and prints as NA.
        assertTrue(text, text.contains("Wed\nNA\nThu\n"));
        // With no days at all, the first label carries the not-found text.
        assertEquals("Schedule Not Found!", new LoadSheddingSchedule("5", new ArrayList<List<TimeSlot>>()).dayLabels[0]);
    }
}
