/*
 * Checks the Bikram Sambat converter and the Nepali text helpers against fixed values. Each pair
 * of dates is converted in both directions through CalendarDate. Month lengths and weekdays are
 * checked where one year ends and the next begins. Digit and name lookups are compared with
 * literal Nepali strings.
 */
package com.cms.xml.calendar;

import static org.junit.Assert.assertEquals;

import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.calendar.util.NepaliText;

import org.junit.Test;

import java.util.Calendar;

public class BsDateConverterTest {

    @Test
    public void knownDatesConvertBothWays() {
        // Each row is a Gregorian date followed by its Bikram Sambat date, both zero-padded
        // year-month-day, so the converted date's toString must reproduce the other string
        // character for character.
        String[][] pairs = {{"1943-04-14", "2000-01-01"}, {"2023-04-14", "2080-01-01"}, {"2024-01-01", "2080-09-16"},
                {"2024-04-13", "2081-01-01"}, {"2024-04-12", "2080-12-30"}, {"2025-01-01", "2081-09-17"},
                {"2025-04-14", "2082-01-01"}, {"2025-10-18", "2082-07-01"}, {"2025-11-17", "2082-08-01"},
                {"2026-10-18", "2083-07-01"}, {"2026-12-15", "2083-08-29"}};
        for (String[] pair : pairs) {
            CalendarDate ad = parse(pair[0]);
            assertEquals(pair[1], ad.toNepali().toString());
            assertEquals(pair[0], parse(pair[1]).toGregorian().toString());
        }
    }

    @Test
    public void monthLengthsAndWeekdaysHoldAcrossTheYearsEnd() {
        assertEquals(30, BsDateConverter.getDaysInMonth(2080, 12));
        assertEquals(31, BsDateConverter.getDaysInMonth(2081, 1));
        // 2080-12-30 is Friday 12 April 2024; the next day is the new year, a Saturday.
        assertEquals(Calendar.FRIDAY, BsDateConverter.dayOfWeek(new CalendarDate(2080, 12, 30)));
        assertEquals(Calendar.SATURDAY, BsDateConverter.dayOfWeek(new CalendarDate(2081, 1, 1)));
        int days = 0;
        // Adding up all twelve month lengths of 2081 must give 366, so an error in any single
        // month fails here even when the two months checked above are right.
        for (int month = 1; month <= 12; month++) {
            days += BsDateConverter.getDaysInMonth(2081, month);
        }
        assertEquals(366, days);
        // Mangsir 2083 has 29 days and begins on a Tuesday.
        assertEquals(29, BsDateConverter.getDaysInMonth(2083, 8));
        assertEquals(Calendar.TUESDAY, BsDateConverter.dayOfWeek(new CalendarDate(2083, 8, 1)));
    }

    @Test
    public void nepaliDigitsAndNames() {
        assertEquals("२०८१-०९-१७ दिन", NepaliText.toNepaliDigits("2081-09-17 दिन"));
        assertEquals("पुस", NepaliText.monthName(9));
        assertEquals("आइतबार", NepaliText.weekdayName(0));
    }

    /**
     * Splits on hyphens and parses each field, so leading zeros are dropped; fewer than three
     * fields or a non-numeric field makes this throw.
     */
    private static CalendarDate parse(String date) {
        String[] p = date.split("-");
        return new CalendarDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }
}
