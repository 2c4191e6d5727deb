package com.cms.xml.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.cms.xml.data.TithiEntry;
import com.cms.xml.data.CalendarDao;
import com.cms.xml.data.ItemsResponse;
import com.cms.xml.listener.StatusListener;
import com.cms.xml.network.JsonFetchTask;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AppLog;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that fetches the tithi list for one year and stores each entry through
 * CalendarDao.
 */
public class TithiService extends IntentService {
    public static String TAG = TithiService.class.getSimpleName();
    IBinder binder = null;
    private boolean retried;

    public TithiService() {
        super(TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the null field, so binding to this service gives no usable interface.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the "year" extra is absent this is null, and the request URLs end in "year=null".
        String currentYear = intent.getStringExtra("year");
        fetchTithi(currentYear);
    }

    private void fetchTithi(final String year) {
        // With no connection nothing is requested and no retry is scheduled.
        if (ScheduleSync.isNetworkConnected(TithiService.this)) {
            AppLog.i(TAG,"current_year::"+year);
            // This task and the Ion request below fetch the same URL independently. This task's
            // callback parses only a failure's body; the Ion request stores the entries. Both use
            // the application context, since the service stops as soon as this handler returns.
            new JsonFetchTask(callback).execute("http://calendar-api.example/tithi/api/v1/tithi?year=" + year);

            Ion.with(getApplicationContext())
                    .load("http://calendar-api.example/tithi/api/v1/tithi?year=" + year).addHeader("Accept", "application/json")
                    .as(new TypeToken<ItemsResponse>() {
                    }).setCallback(new FutureCallback() {
                @Override
                public void onCompleted(Exception e, Object o) {
                    handleItems(e, (ItemsResponse) o);
                }

                public void handleItems(Exception e, ItemsResponse response) {
                    AppLog.i(TAG, "onCompleted");
                    if (e == null && response != null) {
                        CalendarDao dao = new CalendarDao(getApplicationContext());
                        // A successful response with null items inserts nothing and does not
                        // retry.
                        if (response.items != null) {
                            for (TithiEntry items : response.items) {
                                // An entry with no date, or one without '-', has no month and is
                                // skipped.
                                if (items.getNpDate() == null || items.getNpDate().lastIndexOf("-") < 0) {
                                    continue;
                                }
                                // separate bs month and get only bs year and month
                                int length = items.getNpDate().lastIndexOf("-");
                                // Cuts the day part, e.g. "2075-01-15" becomes "2075-01".
                                items.setDateMonth(items.getNpDate().substring(0, length));
                                dao.insert(items);
                            }
                        }
                    } else {
                        AppLog.i(TAG, "onError");
                        // retry the same year, once
                        if (!retried) {
                            retried = true;
                            fetchTithi(year);
                        }
                    }
                }
            });

        }
    }

    /**
     * Handles the raw JSON that JsonFetchTask reports with a failure. It expects an object whose
     * "data" array holds one object per day.
     */
    private StatusListener callback = new StatusListener() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onFailure(String result) {
            AppLog.i(TAG, "onCompleted");
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray list = obj.optJSONArray("data");
                CalendarDao dao = new CalendarDao(getApplicationContext());
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonObject = list.getJSONObject(i);
                        // optString returns "" for a missing key, so absent fields are stored as
                        // empty strings.
                        String tithi = jsonObject.optString("tithi");
                        String extra = jsonObject.optString("extra");
                        String body = jsonObject.optString("body");
                        String npDate = jsonObject.optString("np_date");
                        String enDate = jsonObject.optString("en_date");
                        String image = jsonObject.optString("image");
                        // An element with no np_date, or one without '-', has no month and is
                        // skipped.
                        if (npDate.lastIndexOf("-") < 0) {
                            continue;
                        }
                        // bs month
                        String date = npDate.substring(0, npDate.lastIndexOf("-"));
                        // Unlike the Ion path, this keeps np_date whole and passes the year-month
                        // prefix separately.
                        dao.insert(new TithiEntry(tithi, extra, body, npDate, enDate,image,date));
                    }
                }
            } catch (JSONException e) {
                // Entries inserted before a malformed element stay stored. The rest of the array
                // is skipped.
                e.printStackTrace();
            }
        }
    };

}
