/*
 * Downloads schedule and location XML, decides from stored markers whether each needs reloading,
 * and rewrites the matching SQLite tables through Schedule_DAO and LocationDAO. loadNewSchedule
 * must run first, because it fills the static new_counter, new_effdate, new_locUpdateDate and
 * LOC_UPDATE fields that the loaders then save or act on. The other helpers turn time-range text
 * into normalized strings or LSDateTime lists, fill tables from fixed data, and check
 * connectivity.
 */
package com.cms.xml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NLSUtil {
	final static String LOG_TAG = NLSUtil.class.getName();
	/**
	 * Latest values read from the server, held between loadNewSchedule and the preference writes
	 * in the loaders.
	 */
	public static String new_counter = "";
	public static String new_effdate = "";
	public static String new_locUpdateDate = "";
	/**
	 * True when the server's location date differs from the saved one; only loadNewSchedule sets
	 * it.
	 */
	static boolean LOC_UPDATE = false;

	/**
	 * Clears NL_SCHEDULE, then writes one row per group and day. Times come from dTimes at an
	 * index taken modulo the group count, so dTimes needs at least that many entries and every
	 * group ID must parse as an integer.
	 */
	public static void populateAllFromOne(Context context, String[] dTimes) {

		String dGroups[] = NLSConstants.NLS_GROUPS;
		String[] dDays = NLSConstants.NLS_DAYS;

		Schedule_DAO nlsDB = new Schedule_DAO(context);
		nlsDB.open();
		nlsDB.deleteAll("NL_SCHEDULE");

		int startIndex = 0;

		// Each group gets the same times, rotated by its group number.
		for (String groupID : dGroups) {
			for (int day = 0; day < dDays.length; day++) {
				int circularIndex = startIndex % dGroups.length;
				nlsDB.addScedule(groupID, dDays[day], dTimes[circularIndex]);
				startIndex++;
			}
			// Set after the group's rows are written, so the next group starts at the group count
			// minus this ID. Example with seven groups and seven days: group "1" uses indexes 0 to
			// 6, startIndex becomes 6, and group "2" uses 6, 0, 1, 2, 3, 4, 5.
			startIndex = dGroups.length - Integer.parseInt(groupID);

		}
		nlsDB.close();
	}

	/**
	 * Replaces every location row with a fixed sample list that shares one GPS value and phone
	 * number.
	 */
	public static void populateDummyLoc(Context ctx) {

		LocationDAO d = new LocationDAO(ctx);
		d.open();
		d.deleteAll();
		d.addLocation("1", "Patan 66 k.v.", "Mangal Bazzar", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("2", "Patan 66 k.v.", "Farping", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("3", "Patan 66 k.v.", "Patan", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("4", "Patan 66 k.v.", "Ring Road", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("5", "Patan 66 k.v.", "Saibu", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("6", "Patan 66 k.v.", "Radio Nepal", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("6", "Patan 66 k.v.", "Pulchowk", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("7", "Patan 66 k.v.", "Jaulakhel", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("7", "Patan 66 k.v.", "Chapagaun", "Y",
				"27.672721,85.324882", "1234567");
		d.addLocation("2", "Bhaktapur", "Byashi", "Y", "27.672721,85.324882",
				"1234567");
		d.close();

	}

	/**
	 * The download helper reports failure with the string "failed", in which case the table is
	 * left alone and false is returned. Otherwise all locations are deleted before each LOCATION
	 * element's six attributes are inserted; an element missing one makes getNamedItem return null
	 * and the call throw.
	 */
	public static boolean loadLocationIntoSQLite(Context context) {
		boolean loadState = false;
		String xml = XMLToSQLite
				.getXML("http://nls-server.example/nepalloadshedding/nls_locations.php");
		if (!xml.equalsIgnoreCase("failed")) {
			Log.d(LOG_TAG,
					"Location XML Loading [Successfull]!.................");

			final Document doc = XMLToSQLite.XMLfromString(xml);

			NodeList nodes = doc.getElementsByTagName("LOCATION");
			LocationDAO locDAO = new LocationDAO(context);
			locDAO.open();
			locDAO.deleteAll();

			for (int i = 0; i < nodes.getLength(); i++) {
				locDAO.addLocation(nodes.item(i).getAttributes()
						.getNamedItem("GROUP").getNodeValue(), nodes.item(i)
						.getAttributes().getNamedItem("SUBSTATION")
						.getNodeValue(), nodes.item(i).getAttributes()
						.getNamedItem("NAME").getNodeValue(), nodes.item(i)
						.getAttributes().getNamedItem("ISKTM").getNodeValue(),
						nodes.item(i).getAttributes().getNamedItem("GPS")
								.getNodeValue(), nodes.item(i).getAttributes()
								.getNamedItem("PHONE").getNodeValue());
	
			}
			locDAO.close();
			Log.d(LOG_TAG, "Total [ " + nodes.getLength()
					+ "] Locations Loaded into SQL-LITE [SUCCESSFUL] ");
			loadState = true;
			// Stores the date captured by the most recent loadNewSchedule call, so the next check
			// treats the locations as current.
			SharedPrefHelper.savePerfValue(context, "LOC_UPDATE",
					new_locUpdateDate + "");

		} else
			Log.d(LOG_TAG, "Received Failed Signal");

		return loadState;

	}

	/**
	 * Returns true exactly when loadNewSchedule reports a changed counter. A failed download
	 * returns false without touching the database.
	 */
	public static boolean loadScheduleIntoSQLite(Context context) {
		boolean loadState = false;
		String xml = XMLToSQLite
				.getXML("http://nls-server.example/nepalloadshedding/nls_schedule.php");

		if (xml.equalsIgnoreCase("failed")) {
			Log.d(LOG_TAG, "Received Failed Signal");
		} else {

			Log.d(LOG_TAG,
					"Schedule XML Loading [Successfull]!.................");

			final Document doc = XMLToSQLite.XMLfromString(xml);
			if (loadNewSchedule(doc, context)) {
				Log.d(LOG_TAG, "New Schedle Updated!");

				int numResults = XMLToSQLite.numResults(doc);

				// Old rows are cleared only when the document has results. An empty response
				// therefore keeps the previous schedule and leaves NLS_COUNTER and EFFDATE as they
				// were, while NLS_TOTAL_GROUPS is still stored as 0.
				if (numResults > 0) {
					NodeList nodes = doc.getElementsByTagName("NLS");
					Schedule_DAO x = new Schedule_DAO(context);
					x.open();
					x.deleteAll("NL_SCHEDULE");
					
					for (int i = 0; i < nodes.getLength(); i++) {
						Element e = (Element) nodes.item(i);
						x.addScedule(XMLToSQLite.getValue(e, "Group"),
								XMLToSQLite.getValue(e, "Day"), XMLToSQLite
										.getValue(e, "Time"));
					}

					x.close();

					Log.d(LOG_TAG, "Total [ " + nodes.getLength()
							+ "]  record Loaded into SQL-LITE [SUCCESSFUL] ");

					SharedPrefHelper.savePerfValue(context,
							"NLS_COUNTER", new_counter + "");
					SharedPrefHelper.savePerfValue(context,
							"EFFDATE", new_effdate + "");

				}
				SharedPrefHelper.savePerfValue(context,
						"NLS_TOTAL_GROUPS", numResults + "");
				loadState = true;
			}
			// The location reload depends only on the date comparison, so it can run when the
			// schedule counter is unchanged; its result does not affect the returned value.
			if (LOC_UPDATE) {
				loadLocationIntoSQLite(context);
			}

		}

		return loadState;

	}

	/**
	 * Follows the same download and update check as loadScheduleIntoSQLite but writes no schedule
	 * rows or counters.
	 */
	public boolean saveScheduleinPref(Context context) {

		boolean loadState = false;
		String xml = XMLToSQLite
				.getXML("http://nls-server.example/nepalloadshedding/nls_schedule.php");

		if (xml.equalsIgnoreCase("failed")) {
			Log.d(LOG_TAG, "Received Failed Signal");
			return loadState;
		}
		Log.d(LOG_TAG,
				"Schedule XML Loading [Successfull]!.................");

		final Document doc = XMLToSQLite.XMLfromString(xml);
		if (loadNewSchedule(doc, context)) {
			Log.d(LOG_TAG, "New Schedle Updated!");
			String[] time;
			int numResults = XMLToSQLite.numResults(doc);

			if (numResults > 0) {
				NodeList nodes = doc.getElementsByTagName("NLS");
				time = new String[nodes.getLength()];

				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					time[i] = XMLToSQLite.getValue(e, "Time");

				}
				Log.d(LOG_TAG, "Total [ " + nodes.getLength()
						+ "] Locations Loaded into Preference [SUCCESSFUL] ");

			}

			loadState = true;
		}
		if (LOC_UPDATE) {
			loadLocationIntoSQLite(context);
		}

		return loadState;

	}

	/**
	 * Saved values that are empty are treated as "NA". Any counter difference, not only a larger
	 * one, means an update is needed. The server's appversion attribute is stored on every call,
	 * and LOC_UPDATE is set whenever the location dates differ.
	 */
	public static boolean loadNewSchedule(Document doc, Context ctx) {
		Log.d(LOG_TAG, "Checking if new schedule exists.");
		String saved_counter = "", saved_effdate = "";
		saved_effdate = SharedPrefHelper.getPerfValue(ctx, "EFFDATE");
		saved_effdate = saved_effdate.length() > 0 ? saved_effdate : "NA";
		saved_counter = SharedPrefHelper.getPerfValue(ctx,
				"NLS_COUNTER");
		saved_counter = saved_counter.length() > 0 ? saved_counter : "NA";

		new_counter = XMLToSQLite.getAttribute(doc, "counter");
		new_effdate = XMLToSQLite.getAttribute(doc, "effdate");

		SharedPrefHelper.savePerfValue(ctx, "NLS_NEW_APPVERSION",
				XMLToSQLite.getAttribute(doc, "appversion"));

		Log.d(LOG_TAG, "Schedule  Counter, Saved :"
				+ saved_counter + " , New : " + new_counter);
		Log.d(LOG_TAG, "Schedule EffDate, Saved :" + saved_effdate
				+ " , New : " + new_effdate);

		boolean updateState = true;

		if (!saved_counter.equalsIgnoreCase(new_counter)) {
			Log.d(LOG_TAG, "Schedule Upate is REQUIRED");
			updateState = true;
		} else {
			Log.d(LOG_TAG, "Schedule Upadte is NOT REQUIRED");
			updateState = false;
		}

		new_locUpdateDate = XMLToSQLite.getAttribute(doc,
				"LOC_UPDATE");
		String saved_locUpdatedate = SharedPrefHelper.getPerfValue(ctx,
				"LOC_UPDATE");

		saved_locUpdatedate = saved_locUpdatedate.length() > 0 ? saved_locUpdatedate
				: "NA";

		Log.d(LOG_TAG, "Schedule Loc_Update , Saved :" + saved_locUpdatedate
				+ " , New : " + new_locUpdateDate);

		if (new_locUpdateDate.equalsIgnoreCase(saved_locUpdatedate)) {
			Log.d(LOG_TAG, "Location Upate is NOT REQUIRED");
			LOC_UPDATE = false;
		} else {
			Log.d(LOG_TAG, "Location Upate is REQUIRED");
			LOC_UPDATE = true;
		}

		return updateState;

	}

	/**
	 * Reads "time.txt" from the working directory, normalizes each line with parseNEATxt and
	 * returns one entry per line. An IOException yields null, while an empty file makes the
	 * substring call throw instead.
	 */
	public static String[] getOneGroupSchedule() {

		try {

			File file = new File("time.txt");

			new FileInputStream(file);

			FileReader fReader = new FileReader(file);

			BufferedReader bReder = new BufferedReader(fReader);

			String line = "";
			String full = "";
			while ((line = bReder.readLine()) != null) {
				System.out.println(line + "  >>  " + parseNEATxt(line));
				full += parseNEATxt(line) + "|";

			}

			String[] parcedSchedule = (full.substring(0, full.length() - 1))
					.split("\\|");

			return parcedSchedule;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Example: "(5-9) (17:30-21)" loses its spaces, ")(" becomes ",", and the parentheses go,
	 * giving "5-9,17:30-21". Hours without minutes then get ":00", so the result is
	 * "5:00-9:00,17:30-21:00". Each event must contain "-", or indexing subevents[1] throws.
	 */
	public static String parseNEATxt(String token) {
		String par = "";

		String[] events = token.replace(" ", "").replace(")(", ",")
				.replace(")", "").replace("(", "").split(",");

		for (String s : events) {
			String[] subevents = s.split("-");

			subevents[0] += subevents[0].contains(":") ? "" : ":00";
			subevents[1] += subevents[1].contains(":") ? "" : ":00";

			par += subevents[0] + "-" + subevents[1] + ",";

		}

		return (par.substring(0, par.length() - 1));
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED, and false when the service or the
	 * list is unavailable.
	 */
	public static boolean isInternetOn(Context context) {

		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec != null) {
			NetworkInfo[] allNetworkInfo = connec.getAllNetworkInfo();
			if (allNetworkInfo != null) {

				for (int i = 0; i < allNetworkInfo.length; i++) {
					if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}
		}

		return false;
	}

	/**
	 * Splits the input on commas into "start-end" pairs and sets each LSDateTime's start and end
	 * on selectedDay. A first entry of "NA" instead yields one default LSDateTime, so a returned
	 * list always has at least one entry.
	 */
	public static ArrayList<LSDateTime> parseDateTime(int selectedDay,
			String str) {

		ArrayList<LSDateTime> timeList = new ArrayList<LSDateTime>();

		String[] strStartEnd = str.split(",");

		if (strStartEnd[0].equalsIgnoreCase("NA")) {
			LSDateTime none = new LSDateTime();
			timeList.add(none);

		} else {

			for (int i = 0; i < strStartEnd.length; i++) {
				LSDateTime lst = new LSDateTime();

				String[] clock = strStartEnd[i].split("-");
				lst.setStartCalendar(selectedDay, clock[0]);
				lst.setEndCalendar(selectedDay, clock[1]);
				timeList.add(lst);
			}
		}

		return timeList;
	}

}
