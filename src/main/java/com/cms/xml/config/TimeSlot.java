/*
 * Holds one time range as two calendars plus their millisecond values. setStartFromTime must be
 * called before setEndFromTime. The end is compared with the start and moved to the next day when
 * the range crosses midnight. An empty slot has null calendars and -1 millis, and it prints as
 * "NA".
 */
package com.cms.xml.config;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSlot{

	public Calendar start = null;
	public Calendar end = null;
	/**
	 * -1 marks an unset value. Both copy methods carry it over unchanged.
	 */
	public long startMillis = -1;
	public long endMillis = -1;

	@Override
	public Object clone() {
		// Delegates to deepCopy instead of super.clone, so the copy never shares calendars with
		// this slot.
		return this.deepCopy();
	}

	
	public String formatRange(String format){
		if(start==null || end ==null)
			return "NA";
		// Lowercasing turns the "AM"/"PM" markers into "am"/"pm".
		String entry = new SimpleDateFormat(format).format(start.getTime())+" - "+new SimpleDateFormat(format).format(end.getTime());
		return entry.toLowerCase();
	}
	
	/**
	 * copies reference address of CALENDAR objects start & end
	 * Modifying this object will also modify old object
	 * 
	 * @return new tslot instance
	 */
	
	public TimeSlot shallowCopy(){
		TimeSlot tslot = new TimeSlot();
		tslot.start = start;
		tslot.end = end;
		tslot.startMillis = startMillis;
		tslot.endMillis = endMillis;
		return tslot;
	}
	
	/**
	 * sets the start of the slot to the given time on the given weekday
	 * must run before setEndFromTime(...)
	 * 
	 * @param weekday
	 * @param stime
	 */
	public void setStartFromTime(int weekday,String stime){
		Calendar cal = DateTimeUtils.nowInNepal();
		// stime is "H:mm" in 24-hour form. "22:30" sets 22 hours and 30 minutes.
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stime.split(":")[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(stime.split(":")[1]));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		//set the weekday
		cal.add(Calendar.DAY_OF_MONTH, weekday - (DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK)-1));
		this.start = cal;
		this.startMillis=cal.getTimeInMillis();
}
	
	/**
	 * throws null pointer if start is not set
	 * first run setStartFromTime(...)  before endFromTime
	 * 
	 * @param weekday
	 * @param stime
	 */
	public void setEndFromTime(int weekday,String stime){
		Calendar cal = DateTimeUtils.nowInNepal();
		LoadSheddingSchedule.formatDateTime(cal);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stime.split(":")[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(stime.split(":")[1]));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		//set the weekday
		cal.add(Calendar.DAY_OF_MONTH, weekday - (DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK)-1));

		// An end before the start means the range crosses midnight. With "22:00-02:00", the end
		// moves to 02:00 of the next day. A null start throws here.
		if(cal.getTimeInMillis()<start.getTimeInMillis()){
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		this.end = cal;
		this.endMillis= cal.getTimeInMillis();
		
	}
	
	public static void logRange(Calendar ss,Calendar es){
		String msg=" * "+new SimpleDateFormat("d/MMM/yyyy hh:mm aaa").format(ss.getTime())+" - "+new SimpleDateFormat("d/MMM/yyyy hh:mm aaa").format(es.getTime())+" * ";
		AppLog.i(TimeSlot.class.getName(), msg);
	}
	
	public void logTimeSlot(){
		logRange(this.start, this.end);
	}
	
	/**
	 * creates new tslot instance and creates new calendar objects and copies old value
	 * 
	 * @return new tslot instance
	 */
	
	public TimeSlot deepCopy(){
		TimeSlot tslot = new TimeSlot();
		// If either calendar is missing, the copy gets neither. The millis are still copied.
		if(this.start==null || this.end ==null){
			tslot.end =null;
			tslot.start = null;
		}else{
			tslot.start = (Calendar) this.start.clone();
			tslot.end = (Calendar) this.end.clone();
		}
		tslot.startMillis = this.startMillis;
		tslot.endMillis = this.endMillis;
		
		return tslot;
	
	}

	public long getStartSeconds(){
		// Integer division keeps whole seconds. An unset -1 gives 0.
		return startMillis/1000;
	}
	public long getEndSeconds(){
		return endMillis/1000;
	}
	
}
