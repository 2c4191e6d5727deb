/*
 * Caches NewsItem objects in NL_NEWS keyed by NEWS_ID. saveNews writes one item as either an
 * insert or an update. loadAll rebuilds items from every row, isEmpty tests whether any row
 * exists, and deleteAll clears the table. isAbsent and updateNews use the database field as the
 * last caller left it, so they rely on saveNews having fetched it first.
 */
package com.cms.xml.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cms.xml.database.ScheduleDbHelper;
import com.cms.xml.utils.AppLog;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;

/**
 * Reads and writes NL_NEWS through ScheduleDbHelper. Most public methods open and close the database
 * themselves; isAbsent and updateNews do not.
 */
public class NewsDao {
	private SQLiteDatabase database;
	private ScheduleDbHelper dbHelper;

	public NewsDao(Context context) {
		dbHelper = new ScheduleDbHelper(context);
	}

	// Inserts or updates the item; returns 0 on success, 1-3 for the kind of database error.
	public int saveNews(NewsItem item) {
		// state stays 0 unless one of the three catches runs. Any other exception type propagates
		// after the finally block has closed the database.
		int state = 0;
		try {
			database = dbHelper.getWritableDb();
			AppLog.i("DATABASE", item.getTitle());
			ContentValues values = new ContentValues();
			// The int id is stored as text, and the same text drives the presence check; for
			// example, id 42 is written and matched as "42".
			String nid = String.valueOf(item.getId());
			values.put("NEWS_ID", nid);
			values.put("NEWS_TITLE", item.getTitle());
			values.put("NEWS_DESCR", item.getDescription());
			values.put("NEWS_IMG", item.getImageUrl());
			values.put("NEWS_IMG_SRC", item.getLogo());
			values.put("NEWS_PBLSH_TIME", item.getPublishDate().getDate());
			
			// Inserts when no single row has this id, and updates otherwise. Two or more rows with
			// the id also count as absent, so a further insert is attempted.
			if (isAbsent(nid)) {
				AppLog.i("DATABASE", "UNIQUE");
				database.insertOrThrow("NL_NEWS", null, values);
			} else {
				updateNews(nid, values);
			}
			
		} catch (SQLIntegrityConstraintViolationException exception) {
			state = 1;
		} catch (SQLException e) {
			state = 2;
		} catch (SQLiteException se) {
			state = 3;
		} finally {
			dbHelper.closeDb();
		}
		return state;
	}

	// True unless exactly one row with this id exists.
	public boolean isAbsent(String id) {
		boolean absent = false;
		String[] projection = {"NEWS_ID"};
		String[] arg = {id};
		Cursor cursor = database.query("NL_NEWS", projection, "NEWS_ID =? ", arg, null, null, null);
		if(cursor == null || !(cursor.getCount() == 1)) {
			absent =  true;
		}
		cursor.close();
		return absent;
	}
	 public void updateNews(String id, ContentValues values){
	        String[] newsArgs = {id};

	        try {
	            // Exceptions are printed and swallowed here, so saveNews still returns 0 when the
	            // update itself fails.
	            database.update("NL_NEWS", values, "NEWS_ID =? ", newsArgs);
	        } catch (Exception e){
	            e.printStackTrace();
	        }
	    }
	 
	/**
	 * Returns one NewsItem per row, with title, description, image URL, logo and publish date
	 * filled. The id, source, url and the read, saved and pinned flags are not restored, so they
	 * keep their defaults. Row order is whatever the unordered query yields.
	 */
	public ArrayList<NewsItem> loadAll() {
		Cursor cursor = null;
		AppLog.d("getting news ");
		ArrayList<NewsItem> allNews = new ArrayList<NewsItem>();
		try {
			database = dbHelper.getReadableDb();
			cursor = database
					.query("NL_NEWS", null, null, null, null, null, null);
			AppLog.d("Test count of cursor :: " + cursor.getCount());
			if (cursor != null) {
				// The cursor starts before the first row, so moveToNext visits each row; an empty
				// table yields an empty list.
				while (cursor.moveToNext()) {
					NewsItem newsItem = new NewsItem();
					newsItem.setTitle(cursor.getString(cursor.getColumnIndex("NEWS_TITLE")));
					newsItem.setDescription(cursor.getString(cursor.getColumnIndex("NEWS_DESCR")));
					newsItem.setImageUrl(cursor.getString(cursor.getColumnIndex("NEWS_IMG")));
					newsItem.setLogo(cursor.getString(cursor.getColumnIndex("NEWS_IMG_SRC")));
					PublishDate date = new PublishDate();
					date.setDate(cursor.getString(cursor.getColumnIndex("NEWS_PBLSH_TIME")));
					newsItem.setPublishDate(date);
					
					AppLog.d("--------------------------------/n");
					AppLog.d("GET FROM NEWS:::::::" + cursor.getString(cursor.getColumnIndex("NEWS_TITLE")));
					AppLog.d("NEWS PUBLISH DATE:::: " + newsItem.getPublishDate().getDate());
					AppLog.d("NEWS URL: " + newsItem.getLogo());
					AppLog.d("-------------------------------\n");
					
					allNews.add(newsItem);
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			dbHelper.closeDb();
		}
		return allNews;
	}
	/**
	 * Returns false only when the query returns at least one row; otherwise it stays true.
	 */
	public boolean isEmpty() {
		Cursor cursor = null;
		boolean res = true;
		try {
			database = dbHelper.getReadableDb();
			String q = "SELECT * FROM NL_NEWS";
			cursor = database.rawQuery(q, null);
			AppLog.d("Test count of cursor :: " + cursor.getCount());
			if (cursor != null) {

				if(cursor.getCount() > 0){
					res = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			} 
			dbHelper.closeDb();
		}
		return res;
	}
	/**
	 * A null where clause deletes every row in NL_NEWS.
	 */
	public void deleteAll() {
		try {
			database = dbHelper.getReadableDb();
			database.delete("NL_NEWS", null,
					null);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeDb();
		}
	}
}
