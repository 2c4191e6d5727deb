/*
 * Reads and writes the NL_LOCATION table through LocationDBHelper. open() must come before any
 * other call, and each getter closes the database after reading, so it has to be reopened before
 * the next query. Rows come back as Location objects ordered by LOC_NAME.
 */
package com.cms.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class LocationDAO {
	  private SQLiteDatabase database;
	  private final LocationDBHelper dbLocationHelper;
	  private final String[] COL_SELECT_STATION = {
		      "LOC_STATION"
		  };
	  private final String[] COL_SELECT_LOCATION = {
		      "NLS_GROUPID", "LOC_STATION", "LOC_NAME", "LOC_ISKTM", "LOC_GPS", "LOC_PHONE"
		  };
	  
	  public LocationDAO(Context context) {
		  dbLocationHelper = new LocationDBHelper(context);
	  }

	  public void open() throws SQLException {
		  // The writable handle is used for reads as well.
		  database = dbLocationHelper.getWritableDatabase();
	  }

	  public void close() {
		  dbLocationHelper.close();
	  }

	  /**
	   * Column order matches COL_SELECT_LOCATION, so getlocations reads the values back by
	   * position 0 to 5.
	   */
	  public void addLocation(String groupid, String station, String name, String isKTM, String gps, String phone) {
		    ContentValues values = new ContentValues();
		    values.put("NLS_GROUPID", groupid);
		    values.put("LOC_STATION", station);
		    values.put("LOC_NAME", name);
		    values.put("LOC_ISKTM", isKTM);
		    values.put("LOC_GPS", gps);
		    values.put("LOC_PHONE", phone);
		    database.insert("NL_LOCATION", null, values);
	  }
	  
	  public ArrayList<Location> getlocations() {
		    ArrayList<Location> loc = new ArrayList<Location>();
		    final Cursor cursor = database.query("NL_LOCATION", 
		    					COL_SELECT_LOCATION, null, null, null, null, "LOC_NAME");
		    // On an empty result isAfterLast is true at once, so an empty list is returned.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Location location = new Location(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
		    	loc.add(location);
		    	cursor.moveToNext();
		    }
		    cursor.close();
		    // Closes the database; open() is needed before the next call.
		    database.close();
		    return loc;
	  }
	  
	  public ArrayList<Location> getlocations(String station, String isKTM) {
		  ArrayList<Location> loc = new ArrayList<Location>();
		    final Cursor cursor = database.query("NL_LOCATION", 
		    					COL_SELECT_LOCATION, "LOC_STATION=? AND LOC_ISKTM=?", new String[] { String.valueOf(station), isKTM }, null, null, "LOC_NAME");
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Location location = new Location(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
		    	loc.add(location);
		    	cursor.moveToNext();
		    }
		    cursor.close();
		    database.close();
		    return loc;
	  }
	  
	  public ArrayList<String> getSubstation() {
		  ArrayList<String> loc = new ArrayList<String>();
		    // distinct=true yields each station once, and the list always starts with "ALL".
		    final Cursor cursor = database.query(true, "NL_LOCATION", COL_SELECT_STATION, null, null, null, null, null, null);
		    cursor.moveToFirst();
		    loc.add("ALL");
		    while (!cursor.isAfterLast()) {
		    	loc.add(cursor.getString(0));
		    	cursor.moveToNext();
		    }
		    cursor.close();
		    database.close();
		    return loc;
	  }
	  
	public void deleteAll() {
		// Rows whose group id is '0' are kept and all others removed; the database stays open.
		database.delete("NL_LOCATION", "NLS_GROUPID <> '0'", null);
	}
	  
}
