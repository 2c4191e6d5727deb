package com.cms.xml;

import java.util.Calendar;

public class LSTime {
	int startHr, startMin, endHr, endMin;

	public int getStartHr() {
		return startHr;
	}

	public void setStartHr(int startHr) {
		this.startHr = startHr;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getEndHr() {
		return endHr;
	}

	public void setEndHr(int endHr) {
		this.endHr = endHr;
	}

	public int getEndMin() {
		return endMin;
	}

	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
	
	public String getTimeString() {
		return startHr+":"+startMin+" - "+endHr+":"+endMin;
	}
	
	public int getTotalStartMinutes() {
		// Minutes since midnight, e.g. 14:30 → 870.
		return ((startHr*60)+startMin);
	}

	public int getTotalEndMinutes() {
		return ((endHr*60)+endMin);
	}
	
	/**
	 * If status is zero or greater then Loadshedding is on and ends after "status" minutes.
	 * If status is less than zero then Loadshedding starts after -"status" minutes.
	 * -100000 means this period is already over for today.
	 */
	public int getCurrentState() {
		Calendar c = NLSCal.getNepalCal();
		int now_hrs = c.get(Calendar.HOUR_OF_DAY), now_min = c.get(Calendar.MINUTE);
		int now_total_min = now_hrs*60 + now_min;
		int status;
		// The end minute counts as inside the period. Example: now 13:00 (780) with a period of
		// 14:30–16:00 gives -90.
		if(now_total_min>= getTotalStartMinutes() && now_total_min<= getTotalEndMinutes()) {
			// Loadshedding
			status = (getTotalEndMinutes() - now_total_min);
		}
		else if (getTotalEndMinutes() < getTotalStartMinutes() && now_total_min <= getTotalEndMinutes()) {
			// A period that runs past midnight, after midnight
			status = (getTotalEndMinutes() - now_total_min);
		}
		else if (now_total_min< getTotalStartMinutes()){
			status = (now_total_min - getTotalStartMinutes());
		}
		else {
			status = -100000;
		}
		return status;
	}
}
