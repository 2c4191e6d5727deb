/*
 * Carries one calendar day between JSON and the screens. Gson fills the day's texts and both
 * dates, while code sets the month key and the day number after parsing.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

/**
 * One day of the calendar: its tithi, event (extra), description, B.S. and A.D. dates, image and the
 * B.S. "yyyy-MM" month it belongs to.
 */
public class TithiEntry {

	private String tithi;
	private String extra;
	private String body;
	@SerializedName("np_date")
	private String npDate;
	@SerializedName("en_date")
	private String enDate;
	private String image;
	/**
	 * These two are transient, so Gson neither reads nor writes them; only the constructor or the
	 * setters set them.
	 */
	private transient String dateMonth;
	private transient int day;

	/**
	 * Gson uses this constructor, which leaves dateMonth null and day 0.
	 */
	public TithiEntry() {
	}

	public TithiEntry(String tithi, String extra, String body, String npDate, String enDate, String image,
			String dateMonth) {
		this.tithi = tithi;
		this.extra = extra;
		this.body = body;
		this.npDate = npDate;
		this.enDate = enDate;
		this.image = image;
		// The full constructor never sets day, so it stays 0 until setDay is called.
		this.dateMonth = dateMonth;
	}

	public String getTithi() {
		return tithi;
	}

	public void setTithi(String tithi) {
		this.tithi = tithi;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getBody() {
		return body;
	}

	public String getNpDate() {
		return npDate;
	}

	public void setNpDate(String npDate) {
		this.npDate = npDate;
	}

	public String getEnDate() {
		return enDate;
	}

	public String getImage() {
		return image;
	}

	public String getDateMonth() {
		return dateMonth;
	}

	public void setDateMonth(String dateMonth) {
		this.dateMonth = dateMonth;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
