/*
 * Stores and reads rows of the NL_SCHEDULE table through ScheduleDbHelper and turns one group's
 * rows into a LoadSheddingSchedule. open must be called first, because insertSchedule,
 * loadSchedule and clearTable all use the database handle it sets. loadSchedule closes that
 * database when it finishes.
 */
package com.cms.xml.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cms.xml.LoadSheddingSchedule;
import com.cms.xml.config.TimeSlot;
import com.cms.xml.database.ScheduleDbHelper;
import com.cms.xml.sync.ScheduleSync;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDatabase {


    private final ScheduleDbHelper dbHelper;
    private SQLiteDatabase db;


    /**
     * Query projection for loadSchedule, which reads the time text from index 2, so NLSTIME must
     * stay third.
     */
    private final String[] scheduleColumns = {
            "NLS_GROUPID",
            "NLS_DAY",
            "NLSTIME"
    };


    private final String[] stationColumns = {
            "LOC_STATION"
    };
    private final String[] locationColumns = {
            "NLS_GROUPID",
            "LOC_STATION",
            "LOC_NAME",
            "LOC_ISKTM"
    };


    public ScheduleDatabase(Context context) {
        dbHelper = new ScheduleDbHelper(context);
    }

    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void insertSchedule(String group, String day, String time) {

        ContentValues values = new ContentValues();
        values.put("NLS_GROUPID", group);
        values.put("NLS_DAY", day);
        values.put("NLSTIME", time);

        db.insert("NL_SCHEDULE", null, values);
    }

    /**
     * Each matching row becomes one day's slot list, numbered 0, 1, 2 in cursor order rather than
     * taken from NLS_DAY. For example, three rows for group "A" give days 0 to 2. With no matching
     * rows, moveToFirst leaves the cursor after the end, the loop is skipped and the schedule
     * holds an empty list.
     */
    public LoadSheddingSchedule loadSchedule(final String group) {


        List<List<TimeSlot>> timeslots = new ArrayList<List<TimeSlot>>();


        // Code to get the schedule from the database
        String selection = "NLS_GROUPID = ?";
        String[] selectionArgs = {String.valueOf(group)};
        Cursor cursor = db.query("NL_SCHEDULE", scheduleColumns, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        int day = 0;
        while (!cursor.isAfterLast()) {
            String slots = cursor.getString(2);
            List<TimeSlot> slotList = ScheduleSync.parseTimeSlots(day, slots);
            timeslots.add(slotList);
            cursor.moveToNext();
            day++;
        }
        cursor.close();


        // Closes the database that open() set, so open must be called again before any later
        // insert, query or delete.
        db.close();

        return new LoadSheddingSchedule(group, timeslots);
    }


    /**
     * Deletes every row of the named table except rows whose NLS_GROUPID is '0', so the table must
     * have that column.
     */
    public void clearTable(String table) {
        db.delete(table, "NLS_GROUPID <> '0'", null);
    }

}
