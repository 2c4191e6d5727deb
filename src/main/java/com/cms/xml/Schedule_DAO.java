/*
 * Wraps the SQLite database from ScheduleHelper: it inserts schedule and location rows, reads one
 * group's schedule and deletes rows in bulk. open() must come before any insert, query or delete,
 * because database stays null until then. getGroup closes the database after its query, so a
 * caller must call open() again before the next one.
 */
package com.cms.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Schedule_DAO {

	// Database fields
	private SQLiteDatabase database;
	private final ScheduleHelper dbSchedueHelper;

	private final String[] COL_SELECT_SCHEDULE = {
			"NLS_GROUPID", "NLS_DAY",
			"NLSTIME" };

	private final String[] COL_SELECT_STATION = { "LOC_STATION" };

	private final String[] COL_SELECT_LOCATION = {
			"NLS_GROUPID", "LOC_STATION",
			"LOC_NAME", "LOC_ISKTM" };

	public Schedule_DAO(Context context) {
		dbSchedueHelper = new ScheduleHelper(context);
	}

	public void open() throws SQLException {
		database = dbSchedueHelper.getWritableDatabase();

	}

	public void close() {
		dbSchedueHelper.close();
	}

	public void addScedule(String grp, String day, String time) {
		ContentValues values = new ContentValues();
		values.put("NLS_GROUPID", grp);
		values.put("NLS_DAY", day);
		values.put("NLSTIME", time);

		database.insert("NL_SCHEDULE", null, values);

	}

	public void addLocation(String groupid, String station, String name,
			String isKTM) {
		ContentValues values = new ContentValues();
		values.put("NLS_GROUPID", groupid);
		values.put("LOC_STATION", station);
		values.put("LOC_NAME", name);
		values.put("LOC_ISKTM", isKTM);

		database.insert("NL_LOCATION", null, values);

	}

	/**
	 * Each row for the group becomes one day's list, parsed from the NLSTIME column with a running
	 * index d as the day number. Rows 0, 1 and 2 in cursor order therefore become days 0, 1 and 2;
	 * NLS_DAY is selected but not read. No matching rows gives a Group with an empty list.
	 */
	public Group getGroup(String groupid) {
		List<List<LSDateTime>> shedules = new ArrayList<List<LSDateTime>>();
		Cursor cursor = database.query("NL_SCHEDULE",
				COL_SELECT_SCHEDULE, "NLS_GROUPID = ?",
				new String[] { groupid }, null, null, null);

		cursor.moveToFirst();
		int d = 0;
		while (!cursor.isAfterLast()) {
			List<LSDateTime> eachDaySchedule = NLSUtil.parseDateTime(d,
					cursor.getString(2));
			shedules.add(eachDaySchedule);
			cursor.moveToNext();
			d++;

		}
		cursor.close();
		// Closing here is why loadGroups reopens before each getGroup call.
		database.close();
		return new Group(groupid, shedules);
	}

	/**
	 * Removes every row whose NLS_GROUPID is not '0', so rows stored under group '0' remain.
	 */
	public void deleteAll(String tbl) {
		database.delete(tbl, "NLS_GROUPID <> '0'",
				null);
	}

}
