/*
 * Downloads the schedule and location XML, and replaces the local rows only when a server marker
 * differs from the value saved in settings. checkForNewSchedule fills static fields that
 * syncSchedule and loadLocations later save, so those fields pass state between the calls. The
 * class also parses the "HH:mm-HH:mm" text of a day into time slots, checks for a connected
 * network, finds a Google account name, and keeps a registration id tied to the app version code.
 */
package com.cms.xml.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import com.cms.xml.config.TimeSlot;
import com.cms.xml.data.LocationDao;
import com.cms.xml.data.ScheduleDatabase;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.ui.MainActivityV2;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.XmlUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScheduleSync {

    static final String logTag = ScheduleSync.class.getName();
    /**
     * These fields are written by checkForNewSchedule and read later by the sync methods. Calling
     * loadLocations before any check saves the initial empty locUpdate.
     */
    public static String scheduleCounter = "";
    public static String effDate = "";
    public static String locUpdate = "";
    static boolean locationChanged = false;

    public static boolean loadLocations(Context ctx) {

        boolean result = false;
        String url = "http://schedule.example/NLS_Locations.html";
        String xmlContent = XmlUtils.postRequest(url);

        // postRequest reports failure with the text "failed". The comparison ignores case.
        if (xmlContent.equalsIgnoreCase("failed")) {
            AppLog.i(logTag, "Received Failed Signal");
            return result;
        } else {

            AppLog.i(logTag, "Location XML Loading [Successfull]!.................");

            Document doc = XmlUtils.parseXml(xmlContent);
            NodeList list = doc.getElementsByTagName("LOCATION");
            LocationDao dao = new LocationDao(ctx);
            dao.open();
            // All location rows are deleted before inserting, so the table holds only the latest
            // download.
            dao.deleteAll();

            for (int i = 0; i < list.getLength(); i++) {
                // Each LOCATION element needs all six attributes, because getNamedItem returns
                // null for a missing attribute and getNodeValue would then throw.
                dao.insert(list.item(i).getAttributes().getNamedItem("GROUP").getNodeValue(),
                        list.item(i).getAttributes().getNamedItem("SUBSTATION").getNodeValue(),
                        list.item(i).getAttributes().getNamedItem("NAME").getNodeValue(),
                        list.item(i).getAttributes().getNamedItem("ISKTM").getNodeValue(),
                        list.item(i).getAttributes().getNamedItem("GPS").getNodeValue(),
                        list.item(i).getAttributes().getNamedItem("PHONE").getNodeValue());
            }
            dao.close();
            AppLog.i(logTag, "Total [ " + list.getLength() + "] Locations Loaded into SQL-LITE [SUCCESSFUL] ");
            // Saving the marker lets the next check compare against it, so locations reload only
            // when it changes.
            SettingsPrefs.putNlsString(ctx, "LOC_UPDATE", "" + locUpdate);

            result = true;
        }
        return result;

    }

    public static boolean syncSchedule(Context ctx) {

        boolean syncResult = false;

        String url = "http://schedule.example/NLS.html";

        String xmlContent = XmlUtils.postRequest(url);

        if (xmlContent.equalsIgnoreCase("failed")) {
            AppLog.i(logTag, "Received Failed Signal");
            return syncResult;
        }


        AppLog.i(logTag, "Schedule XML Loading [Successfull]!.................");


        Document doc = XmlUtils.parseXml(xmlContent);

        // Besides deciding on the schedule, this call sets locationChanged and the static markers
        // used below. It must run before those are read.
        if (checkForNewSchedule(doc, ctx)) {

            AppLog.i(logTag, "New Schedle Updated!");
            int totalRecords = XmlUtils.getNumResults(doc);

            // With zero records, the table is left as it was and the counter is not saved, so the
            // next sync sees a changed counter again. The result is still true.
            if (totalRecords > 0) {

                NodeList list = doc.getElementsByTagName("NLS");
                ScheduleDatabase dbHandler = new ScheduleDatabase(ctx);
                dbHandler.open();
                // The literal matches ScheduleDbHelper.NLS_DB_TABLE.
                dbHandler.clearTable("NL_SCHEDULE");

                for (int i = 0; i < list.getLength(); i++) {
                    Element record = (Element) list.item(i);
                    dbHandler.insertSchedule(
                            XmlUtils.getChildText(record, "Group"),
                            XmlUtils.getChildText(record, "Day"),
                            XmlUtils.getChildText(record, "Time")
                    );
                }
                dbHandler.close();
                AppLog.i(logTag, "Total [ " + list.getLength() + "]  record Loaded into SQL-LITE [SUCCESSFUL] ");
                // The counter and effective date are saved only after every row is inserted.
                SettingsPrefs.putNlsString(ctx, "NLS_COUNTER", "" + scheduleCounter);
                SettingsPrefs.putNlsString(ctx, "EFFDATE", "" + effDate);
            }
            SettingsPrefs.putNlsString(ctx, "NLS_TOTAL_GROUPS", "" + totalRecords);
            syncResult = true;
        }


        //load locations if the location update marker has changed
        if (locationChanged) {
            loadLocations(ctx);
        }


        return syncResult;
    }


    public static boolean checkForNewSchedule(Document doc, Context ctx) {

        AppLog.i(logTag, "Checking if new schedule exists.");

        String currentEffDate = SettingsPrefs.getNlsString(ctx, "EFFDATE");
        // An empty saved value is treated as "NA", which matches what onUpgrade writes.
        if (currentEffDate.length() <= 0)
            currentEffDate = "NA";

        String currentCounter = SettingsPrefs.getNlsString(ctx, "NLS_COUNTER");
        if (currentCounter.length() <= 0)
            currentCounter = "NA";

        scheduleCounter = XmlUtils.getAttributeValue(doc, "counter");
        effDate = XmlUtils.getAttributeValue(doc, "effdate");

        //set app version
        SettingsPrefs.putNlsString(ctx, "NLS_NEW_APPVERSION", XmlUtils.getAttributeValue(doc, "appversion"));
        AppLog.i(logTag, "Schedule  Counter, Saved :" + currentCounter + " , New : " + scheduleCounter);
        AppLog.i(logTag, "Schedule EffDate, Saved :" + currentEffDate + " , New : " + effDate);

        boolean result = false;
        // Only the counter decides. The effective date is logged and saved but never compared. A
        // saved "12" and a server "13" give true.
        if (currentCounter.equalsIgnoreCase(scheduleCounter)) {
            AppLog.i(logTag, "Schedule Upadte is NOT REQUIRED");
        } else {
            AppLog.i(logTag, "Schedule Upate is REQUIRED");
            result = true;
        }

        //check if locations has changed
        locUpdate = XmlUtils.getAttributeValue(doc, "LOC_UPDATE");
        String oldLocUpdate = SettingsPrefs.getNlsString(ctx, "LOC_UPDATE");
        if (oldLocUpdate.length() <= 0)
            oldLocUpdate = "NA";

        AppLog.i(logTag, "Schedule Loc_Update , Saved :" + oldLocUpdate + " , New : " + locUpdate);

        // Case is ignored, so "na" and "NA" count as equal and cause no reload.
        if (locUpdate.equalsIgnoreCase(oldLocUpdate)) {
            AppLog.i(logTag, "Location Upate is NOT REQUIRED");
            locationChanged = false;
        } else {
            AppLog.i(logTag, "Location Upate is REQUIRED");
            locationChanged = true;
        }


        return result;
    }

    public static String getGoogleEmail(Context ctx) {
        String googleEmail = null;

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager am = AccountManager.get(ctx);
        Account[] accounts = am.getAccounts();

        // If several Google accounts match, the last one wins. The method returns null when none
        // match.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                if (account.type.equals("com.google")) {
                    googleEmail = account.name;
                    AppLog.i(logTag, "possible email of user :::" + googleEmail);
                }

            }
        }
        return googleEmail;
    }

    public static boolean isNetworkConnected(Context ctx) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // The first connected network returns true. Otherwise the result stays false,
                    // including when the service or its list is null.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }

        return result;
    }

    public static ArrayList<TimeSlot> parseTimeSlots(int weekday, String timeRange) {

        ArrayList<TimeSlot> list = new ArrayList<TimeSlot>();

        // timeRange is comma-separated "HH:mm-HH:mm" pairs. "22:00-02:00,10:00-12:00" gives two
        // slots, and the first ends the next day.
        String[] dailySlots = timeRange.split(",");
        if (dailySlots[0].equalsIgnoreCase("NA")) {
            // "NA" gives one empty slot, whose formatRange prints "NA".
            list.add(new TimeSlot());
        } else {
            for (int i = 0; i < dailySlots.length; i++) {
                TimeSlot slot = new TimeSlot();
                String[] fromToTime = dailySlots[i].split("-");
                // The start must be set before the end, because setEndFromTime compares against
                // it.
                slot.setStartFromTime(weekday, fromToTime[0]);
                slot.setEndFromTime(weekday, fromToTime[1]);
                list.add(slot);
            }
        }

        return list;
    }

    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // The version code is stored with the id, so getRegistrationId can reject an id saved
        // under another version.
        editor.putInt("appVersion", getAppVersionCode(context));
        editor.commit();
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            AppLog.d("Registration not found.");
            return "";
        }

        // app version changes
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context.getApplicationContext());
        if (registeredVersion != currentVersion) {
            AppLog.d("App version changed.");
            return "";
        }
        return registrationId;
    }

    public static int getAppVersionCode(Context context) {
        // A null context yields 0.
        int versionCode = 0;
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                AppLog.d("versoin code " + packageInfo.versionCode);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // The checked exception is rethrown unchecked, so callers do not need to handle
                // it.
                throw new RuntimeException("Could not get package name: " + e);
            }
        }
        return versionCode;
    }


    public static SharedPreferences getPrefs(Context context) {
        // The preferences file is named after MainActivityV2's simple name. Code that reads these
        // keys elsewhere must open the same file.
        return context.getSharedPreferences(MainActivityV2.class.getSimpleName(), Context.MODE_PRIVATE);
    }



}
