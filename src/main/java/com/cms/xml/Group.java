/*
 * Holds one group's weekly schedule as per-day lists of LSDateTime slots, indexed by
 * Calendar.DAY_OF_WEEK minus one, and answers whether the current time from NLSCal falls inside a
 * slot and how many milliseconds remain until the next change. The string-id constructor derives
 * the cached per-day text and per-day durations from that list. checkStatus and getDiff rebuild
 * weekdays onto real dates through getCalOffset, while getNewDiff reads the slots' stored
 * millisecond fields and may briefly append next week's first non-empty day to the shared list.
 * The static helpers turn Calendars, Dates and millisecond counts into strings for logs and
 * display.
 */
package com.cms.xml;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Group {
	static final String TAG = Group.class.getName();
	/**
	 * Index i holds the slots of the weekday whose DAY_OF_WEEK is i+1, so index 0 is Sunday; the
	 * first constructor keeps the caller's list object rather than a copy.
	 */
	List<List<LSDateTime>> allDayschedule = new ArrayList<List<LSDateTime>>();
	String weeklyStrTime[] = new String[7];
	/**
	 * Filled only by the string-id constructor; the four-argument constructor leaves it at 0.
	 */
	long totalWeeklyHrs = 0;
	/**
	 * Per-day slot durations in milliseconds, at the same indexes as allDayschedule.
	 */
	long lsPerWeek[] = new long[7];
	int groupID;

	/**
	 * Stores the given list and arrays as they are and computes nothing, which lets GroupAll pass
	 * in already rotated copies.
	 */
	public Group(int group,List<List<LSDateTime>> scheduleCal,String[] scheduleStr, long[] lsPerWeek) {
		this.groupID = group;
		this.allDayschedule = scheduleCal;
		this.weeklyStrTime = scheduleStr;
		this.lsPerWeek = lsPerWeek;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric id; the loop below needs at
	 * most seven days because lsPerWeek has seven cells.
	 */
	public Group(String id, List<List<LSDateTime>> allSchedule) {
		this.groupID = Integer.parseInt(id);
		this.allDayschedule = allSchedule;
		weeklyStrTime = setWeeklyStrTime(NLSCal.HH_FORMAT);//Format the String
		totalWeeklyHrs = 0;
		
		for (int i = 0; i < allDayschedule.size(); i++) {
			totalWeeklyHrs += getTotalHrsLS(i);
			lsPerWeek[i] = getTotalHrsLS(i);
		}
	}
	
	/**
	 * Returns milliseconds, not hours: each slot adds end minus start minus 59 seconds, so 10:00
	 * to 12:00 gives 7,200,000 - 59,000 = 7,141,000. Any exception, such as a bad index or a null
	 * Calendar, makes the result 0.
	 */
	public long getTotalHrsLS(int index){
		long hrs;
		try {
			int tempIndex[] = new int[allDayschedule.size()];
			List<LSDateTime> day = allDayschedule.get(index);
			hrs =0;
			for (int j=0; j < day.size(); j++) {
				hrs = hrs + (day.get(j).end.getTimeInMillis() - 59000L - day.get(j).start.getTimeInMillis());
			}
		} catch (Exception e) {
			hrs = 0;
		}
		return hrs;
	}

	/**
	 * Builds seven strings whose slots are joined by newlines and formatted with toString(begin);
	 * a day with no text becomes "-No Loadshedding-", and an empty schedule gives "Schedule Not
	 * Found!" for every day.
	 */
	public String[] setWeeklyStrTime(String begin) {
		String total[]= new String[7];
		for(int i=0;i<7;i++){
			String temp = "";
			if(allDayschedule.size() != 0){
				for (int j = 0; j < allDayschedule.get(i).size(); j++) {
					// Setting the placeholder here does not stop the slot's own formatted text
					// from being appended after it.
					if(allDayschedule.get(i).get(j).toString().equalsIgnoreCase("NA")){
						temp= "-No Loadshedding-";
					}
					if(j > 0){
						temp = temp + "\n";
					}
					temp = temp +allDayschedule.get(i).get(j).toString(begin);
				}
				if(temp.length()<1){
					temp= "-No Loadshedding-";
				}
			}else{
				temp= "Schedule Not Found!";
			}
			total[i] = temp ;
		}
		return total;
	}

	/**
	 * No bounds check, so index must be 0 to 6.
	 */
	public String getStrTimeOnly(int index) {
		return weeklyStrTime[index];
	}

	//Returns true if lights are on, false otherwise
	public boolean checkStatus() {
		// Example: on a Tuesday DAY_OF_WEEK is 3, so i runs -1, 0, 1, 2, covering yesterday's
		// overnight slots and the stored Sunday through Tuesday.
		Calendar todayCal = NLSCal.getNepalCal();
		// Pass -1 checks yesterday, mapped onto its real date, for a slot that runs past
		// midnight. Later passes compare the stored Calendars directly, so they must carry actual
		// dates. Both ends of a slot count as inside.
		for (int i = -1; i < todayCal.get(Calendar.DAY_OF_WEEK); i++) {
			List<LSDateTime> refDay = new ArrayList<LSDateTime>();
			if(i == -1){
				refDay = getCalOffset(-1);
			}else{
				refDay = allDayschedule.get(i);
			}
			
			// A day counts as empty when its first slot lacks a start or an end.
			if(refDay.isEmpty()||refDay.get(0).start==null||refDay.get(0).end==null){
				continue;
			}
			
			for (int j = 0; j < refDay.size(); j++) {
				Calendar start = refDay.get(j).start;
				Calendar end= refDay.get(j).end;
				if(todayCal.getTimeInMillis() >= start.getTimeInMillis() && todayCal.getTimeInMillis()<= end.getTimeInMillis()){
					Log.d(Group.class.getName(),"Connection Status : False");
					return false;
				}
			}
		}
		Log.d(Group.class.getName(),"Connection Status : True");
		return true;
	}
	/**
	 * Result is the milliseconds until the next slot start (positive), or now minus the current
	 * slot's end (zero or negative) when now is inside a slot; 0 if nothing is found or anything
	 * throws. On a Sunday day is 0, so the loop starts at -1 and uses the last stored day shifted
	 * back a week.
	 */
	public long getNewDiff() {
		long scndsOffset = 0;
		boolean added = false;
		try {
			if(allDayschedule.size()!=0){
				Calendar today = NLSCal.getNepalCal();
				int day = today.get(Calendar.DAY_OF_WEEK)-1;
				long diff =0;
				long now = today.getTimeInMillis();
				boolean found = false;
				
				List<LSDateTime> oneDay = new ArrayList<LSDateTime>();
				int size = allDayschedule.size();
				Log.d(TAG,"Calculating New DIf - Group :"+groupID+" Size : "+size+" Day : "+day);
				// The bound i <= size allows one pass past the original days, which only succeeds
				// once an extra day has been appended at index size.
				for (int i = day-1; i <=size; i++) {
					Log.d(TAG,"Day :"+day+" i : "+i+" Size"+size);
					if(i == -1){
						oneDay = getPrevProperSchedule();//Last saturday shifted back a week
					}else{
						oneDay = allDayschedule.get(i);
					}
					if(i < size){
						// An empty day list throws here, and the handler returns 0.
						if(oneDay.get(0).start!=null){
							diff = diffValue(oneDay, now);
							// -999999999 is the value diffValue returns when no slot on that day
							// starts or ends at or after now.
							if(diff != -999999999){
								scndsOffset = diff;
								break;
							}
							if(i == size-1 && !found){
								Log.d(TAG,"Next Day Not Found in Saturday");
								// When the last stored day has nothing ahead, next week's first
								// non-empty day is appended so the final pass can search it.
								allDayschedule.add(getNextProperSchedule());
								added = true;
							}
						}else{
							Log.d(TAG,"No Data Present");
							if(i== size-1){
								Log.d(TAG,"Checking for proper schedule");
								allDayschedule.add(getNextProperSchedule());
								added = true;
							}
						}
					}else{
						diff = diffValue(oneDay, now);
						if(diff != -999999999){
							scndsOffset = diff;
							break;
						}
					}
				}
				if(added){
					// Removing the appended day returns the shared list to its original size
					// before any later call.
					allDayschedule.remove(allDayschedule.size()-1);
				}
				
				Log.d(TAG,"New Diff "+scndsOffset+" - "+getCountDownStr(scndsOffset,1));
				// Example: 5 minutes before a slot ends the value is -300,000, and adding a minute
				// gives -240,000.
				if(scndsOffset < 0){//Just in Case
					scndsOffset = scndsOffset+1*60*1000;// +1 min
				}
			}
		} catch (Exception e) {
			scndsOffset = 0;
			// A failed pass also drops the temporary day.
			if(added){
				allDayschedule.remove(allDayschedule.size()-1);
			}
		}
		return scndsOffset;
	}

	/**
	 * Assumes slots are in ascending order and compares only the startL and endL fields: the first
	 * slot not yet started gives startL - now, and the first slot now falls in gives now - endL.
	 */
	public long diffValue(List<LSDateTime> oneDay,long now) {
		long temp=-999999999;
		for (int j = 0; j < oneDay.size(); j++) {
			oneDay.get(j).displaySchedule();
			if(now<=oneDay.get(j).startL){//Next ls value
				temp = oneDay.get(j).startL - now;
				break;
			}else if(now<=oneDay.get(j).endL){//current ls value
				temp = now-oneDay.get(j).endL;
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Copies every slot of the first day whose first slot has a start and moves it seven days
	 * forward; 604800000 is 7 × 24 × 3600 × 1000 ms, keeping the long fields in line with the
	 * Calendars. Returns null when no day qualifies.
	 */
	public List<LSDateTime> getNextProperSchedule() {//Extra Schedule
		Log.d(TAG,"Prper Schedule not found");
		List<LSDateTime> lastDayToAdd = new ArrayList<LSDateTime>();
		for (int p=0; p < allDayschedule.size(); p++) {
			allDayschedule.size();
			List<LSDateTime> tempOneDay = allDayschedule.get(p);
			if(tempOneDay.get(0).start == null){
				Log.d(TAG,"Skipped "+p);
				continue;
			}
			//Here we will get first day that is not blank
			//add 7 days for cal and startL and endL
			for (int p2=0; p2 < tempOneDay.size(); p2++) {//There could be many dates per day
				// cloneMe is used so that shifting does not move the stored slots.
				LSDateTime temp = tempOneDay.get(p2).cloneMe();
				temp.start.add(Calendar.DAY_OF_MONTH, 7);
				temp.end.add(Calendar.DAY_OF_MONTH, 7);
				temp.startL += 604800000L;
				temp.endL += 604800000L;
				lastDayToAdd.add(temp);
			}
			return lastDayToAdd;
		}
		return null;
	}

	/**
	 * Moves the last stored day back seven days; slots without a start are copied unshifted, and
	 * an empty schedule throws.
	 */
	public List<LSDateTime> getPrevProperSchedule(){
		List<LSDateTime> LastDay = allDayschedule.get(allDayschedule.size()-1);
		List<LSDateTime> prevDay = new ArrayList<LSDateTime>();
		Log.d(TAG," LastDay size"+LastDay.size());
		for(int p=0; p < LastDay.size(); p++){
			LSDateTime temp = LastDay.get(p).cloneMe();
			if(temp.start !=null){
				temp.start.add(Calendar.DAY_OF_MONTH, -7);
				temp.end.add(Calendar.DAY_OF_MONTH, -7);
				temp.startL -= 604800000L;
				temp.endL -= 604800000L;
			}
			prevDay.add(temp);
		}
		return prevDay;
	}

	/**
	 * Gathers real-dated slots from six days back to twelve ahead, then returns now minus the end
	 * of a slot that contains now, or the time until the next slot starts when now lies between
	 * two slots.
	 */
	public long getDiff() {
		long totalDiff = 0;
		if(allDayschedule.size()!=0){
			Calendar todayCal = NLSCal.getNepalCal();
			long scndsOffset = 0;
			List<LSDateTime> refCal = new ArrayList<LSDateTime>();
			
			//Collect the schedule from 6 days back to 12 days ahead
			for (int i = -6; i <= 12; i++) {
				List<LSDateTime> temp = getCalOffset(i);
				ListIterator<LSDateTime> lsdtIterator = temp.listIterator();
				while (lsdtIterator.hasNext()) {
					refCal.add(lsdtIterator.next());
				}
			}
			for (int i = 0; i < refCal.size(); i++) {
				Calendar start1 = refCal.get(i).start;
				Calendar end1= refCal.get(i).end;
				if(start1 != null && end1 != null && todayCal.getTimeInMillis() >= start1.getTimeInMillis() && todayCal.getTimeInMillis()<= end1.getTimeInMillis()){
					scndsOffset = todayCal.getTimeInMillis() - end1.getTimeInMillis();//Diff from LS End
					Log.d(Group.class.getName(),"Status Lights : OFF");
					break;
				}
				// The last collected slot has no successor, so the scan stops there.
				int j = i+1;
				if(j>=refCal.size()){
					Log.d(Group.class.getName() ,"Index over flow : "+j);
					break;
				}
				Calendar start2 = refCal.get(j).start;
				Calendar end2= refCal.get(j).end;
				if(start2 != null && end2 != null){
					if(start1 == null || end1 == null){
						if(todayCal.getTimeInMillis()<= start2.getTimeInMillis()){
							scndsOffset =start2.getTimeInMillis() - todayCal.getTimeInMillis();//Diff from FROM SS Start
							Log.d(Group.class.getName(),"Status Ligsts : On 1 ");
							break;
						}
					}else if(todayCal.getTimeInMillis()>= end1.getTimeInMillis() && todayCal.getTimeInMillis()<= start2.getTimeInMillis()){
						scndsOffset =start2.getTimeInMillis() - todayCal.getTimeInMillis();//Diff from FROM SS Start
						Log.d(Group.class.getName(),"Status Lights : On 2");
						break;
					}
				}
			}
			if(scndsOffset < 0){//Just in Case
				scndsOffset = scndsOffset+1*60*1000;// +1 min
			}
			Log.d(Group.class.getName(),"Total Diff : "+scndsOffset+" sec = "+getCountDownStr(Math.abs(scndsOffset),1));
			totalDiff = scndsOffset;
		}
		return totalDiff;//can be positive or negative
	}

	/**
	 * Places the stored slots of the weekday at today plus offset onto that actual date, keeping
	 * each slot's hour, minute and second. Only the Calendars are rewritten and startL and endL
	 * keep the cloned values, so callers compare Calendars. Copying stops at the first slot with a
	 * null start.
	 */
	public List<LSDateTime> getCalOffset(int offset) {
		List<LSDateTime> refDay = new ArrayList<LSDateTime>();
		Calendar currentDate = NLSCal.getNepalCal();
		currentDate.add(Calendar.DAY_OF_MONTH, offset);
		List<LSDateTime> someday = allDayschedule.get(currentDate.get(Calendar.DAY_OF_WEEK)-1);
		for (int p = 0; p < someday.size(); p++) {//There could be many dates per day
			LSDateTime lsDT = someday.get(p).clone();
			Calendar start = (Calendar)currentDate.clone();
			Calendar end = (Calendar)currentDate.clone();
			
			if(lsDT.start == null){
				break;
			}
			
			start.set(Calendar.HOUR_OF_DAY,lsDT.start.get(Calendar.HOUR_OF_DAY));
			start.set(Calendar.MINUTE,lsDT.start.get(Calendar.MINUTE));
			start.set(Calendar.SECOND,lsDT.start.get(Calendar.SECOND));
			
			end.set(Calendar.HOUR_OF_DAY, lsDT.end.get(Calendar.HOUR_OF_DAY));
			end.set(Calendar.MINUTE,lsDT.end.get(Calendar.MINUTE));
			end.set(Calendar.SECOND,lsDT.end.get(Calendar.SECOND));
			
			//Now we add a day diff to End Date
			int addDay = (lsDT.end.get(Calendar.DAY_OF_YEAR)-lsDT.start.get(Calendar.DAY_OF_YEAR));
			end.add(Calendar.DAY_OF_MONTH,addDay);
			
			lsDT.start = start;
			lsDT.end = end;
			refDay.add(lsDT);
		}
		return refDay;
	}
	public void displaySchedule() {
		// Labels cover seven days only.
		String days[] = {"SUN","MON","TUE","WED","THU","FRI","SAT"};
		for (int i = 0; i < allDayschedule.size(); i++) {
			Log.d(Group.class.getName(),days[i]+" > "+getStrTimeOnly(i));
		}
	}

	public static void displayAllSchedule(List<List<LSDateTime>> allDay) {
		for (int i = 0; i < allDay.size(); i++) {
			displaySchedule(allDay.get(i));
		}
	}
	
	public static void displaySchedule(List<LSDateTime> allDayscheduleTemp) {
		Iterator<LSDateTime> iterator = allDayscheduleTemp.iterator();
		while (iterator.hasNext()) {
			LSDateTime lsd = iterator.next();
			Log.d(Group.class.getName(),formatDate(lsd.start) +" - "+ formatDate(lsd.end));
		}
	}

	public void displayDateSchedule() {
		displayAllSchedule(allDayschedule);
	}

	/**
	 * A null Calendar gives "NA" and writes a line to standard output.
	 */
	public static String formatDate(Calendar cal) {
		String date="";
		if (cal == null) {
			System.out.println("null data");
			date="NA";
		} else {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"E>d/MMM/yy hh:mm:ss aaa zzz");
			date = dateFormatter.format(cal.getTime());
		}
		return date;
	}
	public static String easyDateFormat(Calendar cal,String formatStr) {
		String date="";
		if (cal == null) {
			System.out.println("null data");
			date="NA";
		} else {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(formatStr);
			date = dateFormatter.format(cal.getTime());
		}
		return date;
	}
	public static String formatDates(Date d) {
		String date="";
		if (d == null) {
			System.out.println("null data");
			date="NA";
		} else {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"E>d/MMM/yy hh:mm:ss aaa");
			date = dateFormatter.format(d.getTime());
		}
		return date;
	}
	/**
	 * Type 1 gives zero-padded "HH:MM"; any other type gives forms such as "1h 30m". Example:
	 * 5,400,000 ms is 5400 seconds, so hour 1 and min 30 give "01:30". Leftover seconds are
	 * dropped, so anything under a minute gives "0min" in the second form.
	 */
	public static String getCountDownStr(long cnt,int type){
		int second = (int)(cnt/1000);
		int hour = second/3600;
		int min = (second%3600)/60;
		String total = "";
		if(type == 1){
			total = (hour<10?"0"+hour:hour)+":"+(min<10?"0"+min:min);
		}else{
			total = (hour==0?"":(hour+"h "))+(min==0?"":(min+(min==1?"m ":"m")));
			if(total.length()==0){
				total = "0min";
			}
		}
		return total;
	}
	public String getSMSSchedule() {
		String temp = "";
		 // Rebuilds the text with "HH:mm" without touching the cached weeklyStrTime; NLS_DAYS
		 // needs at least seven entries.
		 String[] str = setWeeklyStrTime("HH:mm");
		 for(int i=0;i<str.length;i++){
			 temp += NLSConstants.NLS_DAYS[i]+"\n"+str[i]+"\n";
		 }
		 return temp;
	}
}
