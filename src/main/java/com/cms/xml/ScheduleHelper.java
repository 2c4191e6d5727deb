/*
 * Opens the SQLite database NLS_SCHEDULE.db at schema version 2 and creates the schedule and
 * location tables on first use. Every column is text, and NL_SCHEDULE holds one time string per
 * group and day. Upgrading from an older version discards both tables' data and rebuilds them
 * empty.
 */
package com.cms.xml;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ScheduleHelper extends SQLiteOpenHelper {

	Context context = null;

	public ScheduleHelper(Context context) {
		super(context, "NLS_SCHEDULE.db", null, 2);
		this.context = context;

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table NL_SCHEDULE( NLS_GROUPID text not null, NLS_DAY text not null,  NLSTIME text not null);");
		database.execSQL("create table NL_LOCATION( NLS_GROUPID text not null, LOC_NAME text not null,  LOC_STATION text not null,LOC_ISKTM text not null, LOC_GPS text, LOC_PHONE text );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(ScheduleHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS NL_SCHEDULE");
		db.execSQL("DROP TABLE IF EXISTS NL_LOCATION");
		onCreate(db);
		// reset default start date
		SharedPrefHelper.savePerfValue(context, "EFFDATE", "NA");
		// These resets run after onCreate, so the stored values change only once the new, empty
		// tables exist.
		SharedPrefHelper.savePerfValue(context, "LOC_UPDATE", "NA");
		SharedPrefHelper.savePerfValue(context, "NLS_COUNTER", "0");

	}
}
