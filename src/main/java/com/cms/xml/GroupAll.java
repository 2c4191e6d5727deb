/*
 * Builds the array of every group from group 1 read through Schedule_DAO, each later group being
 * the previous group's week rotated forward by one day. The group count comes from the
 * NLS_TOTAL_GROUPS preference, and the work runs only while firstGroup is still null.
 */
package com.cms.xml;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GroupAll {
	static String TAG = GroupAll.class.getName();
	String schedule_name = "";
	Group firstGroup = null;
	Group groups[] = null;
	
	public void populateAllFromOne(Context context) {
		Log.d(TAG,"Populating All From one");
		if(firstGroup == null){
			Schedule_DAO dao = new Schedule_DAO(context);
			dao.open();
			firstGroup = dao.getGroup("1");
			
			String groupSize = SharedPrefHelper.getPerfValue(context, "NLS_TOTAL_GROUPS");
			// parseInt throws if the preference is missing or not numeric.
			int size = Integer.parseInt(groupSize);
			groups = new Group[size];
			for(int i=0; i < groups.length; i++){
				if(i == 0){
					groups[i] = firstGroup;
				}else{
					List<List<LSDateTime>> scheduleCal = groups[i-1].allDayschedule;
					String[] scheduleStr = groups[i-1].weeklyStrTime;
					long lsPerDay[] = groups[i-1].lsPerWeek;
					//Copy of the previous group, shifted by one day
					List<List<LSDateTime>> cloneCal = new ArrayList<List<LSDateTime>>();
					String[] cloneStr = new String[scheduleStr.length];
					long clonePerDay[] = new long[ lsPerDay.length];
					// Only the outer list is new; the day lists and slots inside it are shared
					// with the previous group.
					cloneCal.addAll(scheduleCal);
					System.arraycopy(scheduleStr,0, cloneStr,0,scheduleStr.length);
					// Example: a week stored Sunday through Saturday moves its Saturday to index
					// 0, so the next group's Sunday uses the previous group's Saturday.
					cloneCal.add(0,cloneCal.remove(cloneCal.size()-1));
					String lastStr = cloneStr[cloneStr.length-1];
					System.arraycopy(cloneStr, 0, cloneStr, 1, scheduleStr.length-1);
					cloneStr[0] = lastStr;
					// Durations rotate in step with the text; totalWeeklyHrs stays 0 for these
					// copies.
					System.arraycopy(lsPerDay, 0, clonePerDay, 1, scheduleStr.length-1);
					clonePerDay[0] = lsPerDay[lsPerDay.length-1];
					groups[i] = new Group(i+1,cloneCal,cloneStr,clonePerDay);
				}
				groups[i].displaySchedule();
			}
		}
	}
}
