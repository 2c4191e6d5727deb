/*
 * Stores TithiEntry rows and reads them back. insert and update copy the same seven entry fields
 * into column values. loadByMonth rebuilds entries from rows whose DATE_MONTH equals a given key.
 * No separate open call is needed, since each of the three methods gets its database from the
 * helper before use.
 */
package com.cms.xml.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cms.xml.database.ScheduleDbHelper;
import com.cms.xml.utils.AppLog;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the NL_CALENDER table through ScheduleDbHelper. Each method reassigns the shared
 * database field before using it.
 */
public class CalendarDao {
	
	private SQLiteDatabase database;
	private ScheduleDbHelper dbHelper;
	
	public CalendarDao(Context context) {
		dbHelper = new ScheduleDbHelper(context);
	}
	
	/**
	 * Returns true once database.insert has run without a caught exception; the row id that insert
	 * returns is not inspected.
	 */
	public boolean insert(TithiEntry entry) {
		boolean inserted = false;
		try {
			database = dbHelper.getWritableDb();
			ContentValues values = new ContentValues();
			values.put("TITHI", entry.getTithi());
			values.put("EXTRA", entry.getExtra());
			values.put("BODY", entry.getBody());
			values.put("NP_DATE", entry.getNpDate());
			values.put("EN_DATE", entry.getEnDate());
			values.put("IMAGE", entry.getImage());
			values.put("DATE_MONTH", entry.getDateMonth());

			database.insert("NL_CALENDER", null, values);
			AppLog.i("CalendarDao", "tithi inserted");
			inserted = true;
		} catch (SQLIntegrityConstraintViolationException exception) {
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return inserted;
	}
	
	/**
	 * Returns entries whose DATE_MONTH equals section, or an empty list when nothing matches or an
	 * exception is caught. Columns are found by name, so table column order does not matter. Note
	 * that the constructor takes extra before body, unlike the put order in insert.
	 */
	public List<TithiEntry> loadByMonth(String section) {
		List<TithiEntry> entries = new ArrayList<TithiEntry>();
		try {
			database = dbHelper.getReadableDatabase();
			String[] args = {section};
			Cursor cursor = database.query("NL_CALENDER", null, "DATE_MONTH=?", args, null, null, null);
			// On an empty result isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int tithiIndex = cursor.getColumnIndex("TITHI");
				int bodyIndex = cursor.getColumnIndex("BODY");
				int npdateIndex = cursor.getColumnIndex("NP_DATE");
				int endateIndex = cursor.getColumnIndex("EN_DATE");
				int extraIndex = cursor.getColumnIndex("EXTRA");
				int monthIndex = cursor.getColumnIndex("DATE_MONTH");
				int imageIndex = cursor.getColumnIndex("IMAGE");
				
				entries.add(new TithiEntry(cursor.getString(tithiIndex), 
						cursor.getString(extraIndex), 
						cursor.getString(bodyIndex), 
						cursor.getString(npdateIndex), 
						cursor.getString(endateIndex), 
						cursor.getString(imageIndex), 
						cursor.getString(monthIndex)));
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entries;
		
	}
	
	/**
	 * Matches by NP_DATE, so every row sharing the entry's NP_DATE gets all seven columns
	 * overwritten. It returns true even when no row matched, since the affected-row count is not
	 * checked.
	 */
	public boolean update(TithiEntry entry) {
		boolean result = false;
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("TITHI", entry.getTithi());
			values.put("EXTRA", entry.getExtra());
			values.put("BODY", entry.getBody());
			values.put("NP_DATE", entry.getNpDate());
			values.put("EN_DATE", entry.getEnDate());
			values.put("IMAGE", entry.getImage());
			values.put("DATE_MONTH", entry.getDateMonth());
			String whereClause = "NP_DATE" + "=?";
			database.update("NL_CALENDER", values, whereClause , new String[] {entry.getNpDate()});
			AppLog.d("updated successfully");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
