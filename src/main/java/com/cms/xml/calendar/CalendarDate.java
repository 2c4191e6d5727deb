package com.cms.xml.calendar;

import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.config.DateTimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarDate {
	public int year = 0;
	public int month = 0;// month values begin from 1
	public int day = 0;

	public CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public CalendarDate(Calendar c) {
		this.year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so +1 keeps the 1-based month rule.
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}

	public Calendar toCalendar() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone(DateTimeUtils.defaultZone));
		// Clearing zeroes the time of day, so the two dates differ in millis by whole days only.
		c.clear();
		// The month goes back to zero-based for Calendar.
		c.set(year, this.month - 1, this.day);
		return c;
	}

	public CalendarDate toNepali() {
		return BsDateConverter.toNepali(this);
	}

	public CalendarDate toGregorian() {
		return BsDateConverter.toGregorian(this);
	}

	/**
	 * This method calculates the difference between this and the given calendar date.
	 * 
	 * @param adDate
	 * @return The number of whole days from this date to the target date, plus one
	 *         (so the same date gives 1)
	 */
	public int daysUntil(CalendarDate adDate) {
		Calendar now = this.toCalendar();
		Calendar p = adDate.toCalendar();
		long diff = p.getTimeInMillis() - now.getTimeInMillis();
		// Integer division truncates toward zero: the same date gives 0 and so returns 1, the next
		// day returns 2, the day before returns 0.
		int days = (int) (diff / (24 * 60 * 60 * 1000L));
		return days + 1;
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

}
