/*
 * Keeps station location rows in NL_LOCATION. Callers call open first, because insert, loadAll and
 * deleteAll use the shared database field without opening it. loadAll closes that database when it
 * finishes, so open must be called again before any further insert or delete.
 */
package com.cms.xml.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cms.xml.database.ScheduleDbHelper;
import com.cms.xml.model.LocationRecord;

import java.util.ArrayList;

public class LocationDao {

	private final String[] stationProjection = { "LOC_STATION" };
	/**
	 * loadAll reads columns by position. This order therefore fixes the LocationRecord arguments:
	 * group, station, name, isktm, gps, phone.
	 */
	private final String[] fullProjection = { "NLS_GROUPID", "LOC_STATION", "LOC_NAME", "LOC_ISKTM", "LOC_GPS", "LOC_PHONE" };
	private SQLiteDatabase database;
	private final ScheduleDbHelper dbHelper;

	public LocationDao(Context context) {
		dbHelper = new ScheduleDbHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Values go to the columns in parameter order; for example, iktm is stored as LOC_ISKTM and
	 * gps as LOC_GPS.
	 */
	public void insert(String group, String station, String name, String iktm, String gps, String phone) {
		ContentValues values = new ContentValues();
		values.put("NLS_GROUPID", group);
		values.put("LOC_STATION", station);
		values.put("LOC_NAME", name);
		values.put("LOC_ISKTM", iktm);
		values.put("LOC_GPS", gps);
		values.put("LOC_PHONE", phone);

		database.insert("NL_LOCATION", null, values);
	}

	/**
	 * Returns every row sorted by LOC_NAME, each read by position following fullProjection. An
	 * empty table gives an empty list because isAfterLast is true at once.
	 */
	public ArrayList<LocationRecord> loadAll() {
		ArrayList<LocationRecord> records = new ArrayList<LocationRecord>();

		Cursor cursor = database.query("NL_LOCATION", fullProjection, null, null, null, null, "LOC_NAME");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LocationRecord groupRecords = new LocationRecord(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
			records.add(groupRecords);
			cursor.moveToNext();
		}
		cursor.close();
		database.close();

		return records;
	}

	public void deleteAll() {
		// Removes only rows whose NLS_GROUPID differs from the text '0', so rows in group '0' are
		// kept.
		database.delete("NL_LOCATION", "NLS_GROUPID <> '0'", null);
	}
}
