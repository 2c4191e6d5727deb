/*
 * Creates and upgrades the local SQLite store, which has schedule, location, calendar and news
 * tables. Any version change drops every table, rebuilds them and resets the saved sync markers,
 * so the next sync downloads everything again. The helper also keeps the last database handle it
 * opened, so callers can close it through closeDb.
 */
package com.cms.xml.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.utils.AppLog;

public class ScheduleDbHelper extends SQLiteOpenHelper {
   
	
	/**
	 * Table names are built into raw SQL here and elsewhere. Renaming one changes the schema that
	 * existing callers expect.
	 */
	public static final String NLS_DB_TABLE = "NL_SCHEDULE";
	public static final String LOCATION_DB_TABLE = "NL_LOCATION";
	public static final String CALENDER_DB_TABLE = "NL_CALENDER";

	public static final String KEY_NLS_GROUP = "NLS_GROUPID";
	public static final String KEY_NLS_DAY = "NLS_DAY";	
	public static final String KEY_NLS_TIME = "NLSTIME";
	

	public static final String LOC_GPS = "LOC_GPS";
	public static final String LOC_PHONE = "LOC_PHONE";
	public static final String LOC_ISKTM = "LOC_ISKTM";
	public static final String LOC_STATION = "LOC_STATION";
	public static final String LOC_NAME = "LOC_NAME";
	
	public static final String tithi = "TITHI";
	public static final String extra = "EXTRA";
	public static final String body = "BODY";
	public static final String np_date = "NP_DATE";
	public static final String en_date = "EN_DATE";
	public static final String image = "IMAGE";
	public static final String date_month = "DATE_MONTH";

	
	public static final String DATABASE_NAME = "NLS_SCHEDULE.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, and that wipes all stored data.
	 */
	public static final int DATABASE_VERSION = 5;

	
	private Context appContext;
	/**
	 * Each open call below replaces this handle, so closeDb only closes the one opened most
	 * recently.
	 */
	private SQLiteDatabase currentDb;

	public ScheduleDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
	
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		// Group, day and time are all stored as text, with no key, so duplicate rows are allowed.
		db.execSQL("create table " + NLS_DB_TABLE
				+ "( " + KEY_NLS_GROUP +" text not null, "
				+ KEY_NLS_DAY + " text not null,  "
				+ KEY_NLS_TIME	+ " text not null" + ");");
		
		db.execSQL("create table " + LOCATION_DB_TABLE
				+ "( " + KEY_NLS_GROUP +" text not null, "
				+ LOC_NAME + " text not null,  "
				+ LOC_STATION	+ " text not null,"
				+ LOC_ISKTM	+ " text not null, "
				+ LOC_GPS	+ " text, "
				+ LOC_PHONE	+ " text "
				+ ");");
		
		// NP_DATE is the primary key, so a second row with the same date is rejected.
		db.execSQL("create table " + CALENDER_DB_TABLE
				+ "( " + tithi +" text not null, "
				+ extra + " text not null, "
				+ body	+ " text, "
				+ np_date	+ " text primary key, "
				+ en_date	+ " text not null, "
				+ image	+ " text,"
				+ date_month	+ " text not null "
				+ ");");
		
		// The news table is created with IF NOT EXISTS, so calling this again has no effect.
		createNewsTable(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		AppLog.i(ScheduleDbHelper.class.getName(),"Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Every table, news included, is dropped before onCreate runs, so no column or row
		// survives an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + NLS_DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + LOCATION_DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CALENDER_DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ScheduleDbHelper.NEWSTABLE);
		onCreate(db);
		
		// The markers are reset to "NA" and "0". The next server check then finds its counter and
		// location marker different from the saved ones and reloads both tables.
		SettingsPrefs.putNlsString(appContext, "EFFDATE", "NA");
		SettingsPrefs.putNlsString(appContext, "LOC_UPDATE", "NA");
		SettingsPrefs.putNlsString(appContext, "NLS_COUNTER", "0");
	}
	
	private void createNewsTable(SQLiteDatabase db){
		// UNIQUE (NEWS_ID) rejects a second row with the same news id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ScheduleDbHelper.NEWSTABLE + "(" + NEWS_ID + " TEXT NOT NULL, "
	 			+ NEWS_IMG_SRC + " TEXT, " + NEWS_IMG + " TEXT, "
	 			+ NEWS_TITLE  + " TEXT, " + NEWS_DESCR + " TEXT, " + NEWS_PBLSH_TIME +" TEXT, UNIQUE (NEWS_ID))");
		
	}
	
	
	public SQLiteDatabase getReadableDb() throws java.sql.SQLException {
		
		AppLog.d("open db for read called!! ");
		currentDb = getReadableDatabase();
		return currentDb;
	}
	
	public SQLiteDatabase getWritableDb() throws java.sql.SQLException {
		
		AppLog.d("open db for write called!! ");
		currentDb = getWritableDatabase();
		return currentDb;
	}
	
	public void closeDb() {
		// This does nothing when no handle was opened or when it is already closed.
		if (currentDb != null && currentDb.isOpen()) {
		// close the database
		currentDb.close();
		}
	}
	

	 /**
	  * NEWS RELATED TABLES
	  */
	
	 public static final String NEWSTABLE = "NL_NEWS";

	 public static final String NEWS_ID    = "NEWS_ID";
	 public static final String NEWS_IMG_SRC   = "NEWS_IMG_SRC";
	 public static final String NEWS_IMG = "NEWS_IMG";
	 public static final String NEWS_TITLE   = "NEWS_TITLE";
	 public static final String NEWS_DESCR   = "NEWS_DESCR";
	 public static final String NEWS_PBLSH_TIME = "NEWS_PBLSH_TIME";

}
