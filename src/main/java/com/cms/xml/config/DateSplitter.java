/*
 * Parses a separated A.D. date string and converts it to a B.S. date through CalendarDate.
 */
package com.cms.xml.config;

import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.model.SplitDate;

/**
 * Splits an A.D. date such as "2024-11-5" and gives it as a B.S. date.
 */
public class DateSplitter {

    /** @return the B.S. date: first the year, second the month from 0, third the day. */
    public SplitDate split(String adDate, String separator) {
        // The separator is a regular expression, so "-" works as is but "." must be escaped. Fewer
        // than three parts, or a part that is not a number, throws.
        String[] parts = adDate.split(separator);
        CalendarDate bs = new CalendarDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim())).toNepali();
        return new SplitDate(bs.year, bs.month - 1, bs.day);
    }
}
