/*
 * Opens the NLS_SCHEDULE.db SQLite file at version 5 and creates the NL_LOCATION table, whose
 * columns carry the names LocationDao uses. When the stored version is lower, onUpgrade drops that
 * table and rebuilds it, so all saved location rows are lost.
 */
package com.cms.xml.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cms.xml.utils.AppLog;

public class ScheduleDbHelper extends SQLiteOpenHelper {

	private final static String mschedule = "NLS_SCHEDULE.db";
	private final static int schedule_version = 5;

	public ScheduleDbHelper(Context context) {
		super(context, mschedule, null, schedule_version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Only LOC_GPS and LOC_PHONE accept null; an insert with a null in any of the other four
		// columns is rejected.
		String string = "create table NL_LOCATION( "
				+ "NLS_GROUPID text not null, "
				+ "LOC_NAME text not null, "
				+ " LOC_STATION text not null,"
				+ "LOC_ISKTM text not null, "
				+ "LOC_GPS text, " + "LOC_PHONE text " + ");";
		sqLiteDatabase.execSQL(string);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.i(ScheduleDbHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + "NL_LOCATION");
		onCreate(db);
	}
}
