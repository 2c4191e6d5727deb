/*
 * Lists location records read from the local database and lets the user narrow them with an in/out
 * spinner and a search box. The activity only installs the toolbar and hosts LocationListFragment,
 * which does the work. In the fragment, onCreateView inflates the layout and keeps the search
 * field, spinner and ad container. onViewCreated then requests a banner ad, loads all records
 * through LocationDao, and wires the listeners. The spinner sets locationFilter, and both the
 * spinner and the search box run StationAdapter's filter, which applies that code and the current
 * text together. Tapping a row stores its group in Splashscreen.gotoTarget and starts a
 * ScheduleLoaderTask; a row's GPS button opens MapRoutes.
 */
package com.cms.xml.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.data.LocationDao;
import com.cms.xml.model.LocationRecord;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class LocationListActivity extends BaseActivity {

    static final String TAG = LocationListActivity.class.getName();
    String selectedStation = "ALL";
    String locationFilter = "ALL";
    final int inLabelRes = R.string.isktm_in;
    final int outLabelRes = R.string.isktm_out;
    final int allLabelRes = R.string.isktm_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationlist);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Installs the toolbar as the support action bar before it is configured below.
        initViews();

        // Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitleText("Find Your Group");
        showTitleOnly();

        // replace swaps whatever fragment sits in the container for a fresh LocationListFragment,
        // so a recreated activity does not stack a second list.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.frameLayout_location_list,
                        new LocationListFragment())
                .commit();
    }

    /**
     * Initialise Views
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_base);
        // The toolbar is only installed when the layout provides it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /*
    * Handles Back
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up finishes directly, without the slide transition that Back plays.
                finish();
                break;

            default:
                break;
        }

        return true;
    }

    /*
    * Handle Back Action
    */
    @Override
    public void onBackPressed() {
        // Back finishes without calling super and plays the slide-out transition.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Owns the list, both filters and the banner ad. searchField, stationSpinner, adContainer and
     * context are set in onCreateView, which the fragment lifecycle runs before onViewCreated uses
     * them.
     */
    public static class LocationListFragment extends ListFragment {


        Spinner stationSpinner;
        String selectedStation = "ALL";
        /**
         * Code read by StationFilter: "ALL" keeps every record, while "Y" or "N" is matched
         * against each record's isKtm value, ignoring case.
         */
        String locationFilter = "ALL";
        final int inLabelRes = R.string.isktm_in;
        final int outLabelRes = R.string.isktm_out;
        final int allLabelRes = R.string.isktm_all;
        StationAdapter stationAdapter;
        EditText searchField;
        /**
         * Handed to StationAdapter as its backing list, so the clear and add calls in
         * publishResults change this same list.
         */
        ArrayList<LocationRecord> stations;

        Context context = null;
        ListView listView;
        AdView adView;
        private LinearLayout adContainer;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public LocationListFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            AppController.getInstance().trackScreenView("Location List");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            try {
                // Runs first; ad failures are logged and ignored so they never stop the list setup
                // below.
                loadBannerAd();
            }
            catch (Exception e) {
                AppLog.i(TAG, "Error While Loading Ad");
                e.printStackTrace();
            }

            listView = getListView();
            listView.setDividerHeight(0);
            listView.setTextFilterEnabled(true); // text filter for search

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // In GB and above disable the elastic over-scrolling
                listView.setCacheColorHint(0);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            // Load all stations into an array list
            LocationDao locationDao = new LocationDao(getActivity());
            locationDao.open();
            // Records are read synchronously while the DAO is open; the adapter copies them before
            // close.
            stations = locationDao.loadAll();
            // context was set in onCreateView, which runs before this method.
            stationAdapter = new StationAdapter(context, R.layout.loc_list_row, stations);

            listView.setAdapter(stationAdapter);
            locationDao.close();

            // switch filters for spinner
            List<String> list = new ArrayList<>(3);
            list.add("ALL");
            list.add("In KTM");
            list.add("Out KTM");

            ArrayAdapter<String> stationSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
            stationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // listeners
            stationSpinner.setAdapter(stationSpinnerAdapter);
            stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> spinner, View bambam, int position, long id) {

                    AppLog.i(LocationListActivity.class.getName(),
                            position + " Station Selected :" + selectedStation + " /  Search Text : " + searchField.getText());

                    // Any position other than 0 or 1 falls through to "N".
                    if (position == 0) {
                        locationFilter = "ALL";
                    } else if (position == 1) {
                        locationFilter = "Y";

                    } else {
                        locationFilter = "N";
                    }
                    // Reruns the filter with the current search text, so a spinner change keeps
                    // the typed search applied.
                    stationAdapter.getFilter().filter(searchField.getText());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taken from the list view, so the record comes from the currently filtered
                    // rows, not the full list.
                    LocationRecord item = (LocationRecord) parent.getItemAtPosition(position);

                    Snackbar.make(listView, "Group : " + item.group
                            + " \nSub-Station : " + item.station +
                            "\nLocation : " + item.name, Snackbar.LENGTH_SHORT).show();

                    // The group is written to the static Splashscreen.gotoTarget before the
                    // schedule task starts.
                    Splashscreen.gotoTarget = item.group;

                    new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, getActivity(), "Loading Schedule...").execute();
                }
            });

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each keystroke refilters with the new text and the current locationFilter;
                    // Filter runs performFiltering off the UI thread and posts results back.
                    stationAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflated with a null parent, so no container layout params are applied.
            View view = inflater.inflate(R.layout.loc_listplaceholder, null);
            context = getActivity();

            // featured components
            adContainer = (LinearLayout) view.findViewById(R.id.linearlayout_adviewcontainer_locationlist);
            // The ad container stays hidden until the banner reports a load or a failure.
            adContainer.setVisibility(View.GONE);
            searchField = (EditText) view.findViewById(R.id.edit_search);
            stationSpinner = (Spinner) view.findViewById(R.id.spinner_station);

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                // adView is created in loadBannerAd; any exception here is logged and ignored so
                // the lifecycle call still completes.
                adView.resume();
            }
            catch (Exception e) {
                AppLog.e(TAG, "Error While Resuming adView");
            }
        }

        @Override
        public void onPause() {
            try {
                // The banner is paused before the fragment's own pause runs.
                adView.pause();
            }
            catch (Exception e) {
                AppLog.i(TAG, "Error While Pausing adView");
            }
            super.onPause();
        }

        @Override
        public void onDestroy() {
            try {
                // Destroyed before super.onDestroy, with failures only logged.
                adView.destroy();
            }
            catch (Exception e) {
                AppLog.i(TAG, "Error destory adView");

            }

            super.onDestroy();
        }

        /**
         * This is how to initialize a banner ad and add it to the LinearLayout
         */
        public void loadBannerAd() {

            /** Create AdView */
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

            // Add the AdView to container
            adContainer.addView(adView);

            /** Initiate a generic request to load it with an ad */
            AdRequest adRequest = AdRequestFactory.createAdRequest();
            adView.loadAd(adRequest);
            // The listener is attached after loadAd. Both a load and a failure make the container
            // visible, and only loads and clicks are tracked.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    AppController.getInstance().trackEvent("Location List", "Banner Ad Load", "Banner Ad Loaded");
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errCode) {

                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLeftApplication() {

                    AppController.getInstance().trackEvent("Location List", "Banner Ad Click", "Clicked on Banner Ad");
                }
            });
        }

        /**
         * Content Provider for displaying the list of Stations. This lets
         * us display stations loaded from the database and also lets us apply
         * filter to it
         */
        public class StationAdapter extends ArrayAdapter<LocationRecord> {

            private final Context context;
            // All Stations in this Array List
            private final ArrayList<LocationRecord> allStations;
            // Visible Stations to be displayed in the listview
            private ArrayList<LocationRecord> visibleStations;
            // A filter to this array adapter
            private StationFilter stationFilter;

            /**
             * Copies the items into allStations and visibleStations, so clearing the adapter's
             * backing list in publishResults never loses the full set each filter pass starts
             * from.
             */
            public StationAdapter(Context context, int textViewResourceId, ArrayList<LocationRecord> items) {
                super(context, textViewResourceId, items);
                this.context = context;
                allStations = new ArrayList<LocationRecord>();
                allStations.addAll(items);
                visibleStations = new ArrayList<LocationRecord>();
                visibleStations.addAll(items);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are read from visibleStations, which publishResults replaces and then
                // mirrors into the adapter's own list, so the count and the rows agree.
                final LocationRecord record = visibleStations.get(position);
                // A fresh row view is inflated on every call; convertView is not reused.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = null;
                // Every row uses the same layout
                switch (Integer.parseInt(record.group)) {

                    // record.group must parse as an int for the switch above; every value reaches
                    // this branch.
                    default:
                        view = inflater.inflate(R.layout.loc_list_row, null);
                        TextView groupCode = (TextView) view.findViewById(R.id.loc_group);
                        TextView subStation = (TextView) view.findViewById(R.id.loc_station);

                        TextView stationName = (TextView) view.findViewById(R.id.loc_name);
                        groupCode.setText(record.group);

                        subStation.setText(record.station);
                        stationName.setText(record.name);

                        ImageButton gpsButton = (ImageButton) view.findViewById(R.id.loc_gps);
                        // The GPS button is made visible and clickable only when record.gps
                        // contains a comma; otherwise it keeps the layout's own visibility.
                        if (record.gps.contains(",")) {

                            gpsButton.setVisibility(View.VISIBLE);
                            gpsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    AppLog.i(TAG, record.latitude + "/" + record.longitude + "->" + record.name + "/" + record.station);
                                    // Passes the record's latitude and longitude fields, not the
                                    // gps string itself.
                                    openMap(record.latitude, record.longitude, record.name, record.station, record.group);
                                }
                            });

                        }
                }
                return view;
            }

            @Override
            public Filter getFilter() {
                // Created lazily, one per adapter, and shared by the spinner and the search box.
                if (stationFilter == null) {
                    stationFilter = new StationFilter();
                }
                return stationFilter;
            }

            // Open Maps
            private void openMap(String firstPart, String secondPart, String name, String address, String group) {
                // Both coordinates must parse as doubles; only ActivityNotFoundException is caught
                // here.
                try {
                    Intent locationIntent = new Intent(context, MapRoutes.class);
                    locationIntent.putExtra("latitude", Double.parseDouble(firstPart));
                    locationIntent.putExtra("longitude", Double.parseDouble(secondPart));
                    locationIntent.putExtra("name", name);
                    locationIntent.putExtra("address", address);
                    locationIntent.putExtra("group", group);
                    locationIntent.putExtra("flag", 1);
                    locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(locationIntent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    AppLog.e(TAG, "Map failed" + activityNotFoundException.toString());
                }
            }

            /*
             * Filters the stations by location (in/out) and by search text
             */
            private class StationFilter extends Filter {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The full list is a starting value only; results is overwritten at the end on
                    // every path.
                    FilterResults results = new FilterResults();
                    results.values = allStations;
                    results.count = allStations.size();

                    ArrayList<LocationRecord> tmpStations = new ArrayList<LocationRecord>();
                    ArrayList<LocationRecord> filteredStations = new ArrayList<LocationRecord>();
                    // Temp Array list with all stations
                    tmpStations.addAll(allStations);

                    // Two passes follow, first by location code and then by text, each building
                    // tmpStations and copying it back into filteredStations.
                    filteredStations.addAll(tmpStations);

                    tmpStations.clear();

                    if (!locationFilter.equalsIgnoreCase("ALL")) {

                        for (int i = 0; i < filteredStations.size(); i++) {
                            LocationRecord record = filteredStations.get(i);
                            // Example: with locationFilter "Y", a record whose isKtm is "y" or "Y"
                            // is kept and one with "N" is dropped.
                            if (record.isKtm.toUpperCase().equalsIgnoreCase(locationFilter)) {
                                tmpStations.add(record);
                            }
                        }
                    } else {
                        tmpStations.addAll(filteredStations);
                    }
                    filteredStations.clear();
                    filteredStations.addAll(tmpStations);
                    tmpStations.clear();

                    /* Now we have the temp group list with only station belonging to the selectedFilter
                    apply the further filters on these group now
                     */
                    if (constraint != null && constraint.toString().length() > 0) {
                        // Case-insensitive substring match on name, station or group; e.g. "ab"
                        // becomes "AB" and keeps a record named "Cab Stand".
                        String filterString = constraint.toString().toUpperCase();

                        for (int i = 0; i < filteredStations.size(); i++) {
                            LocationRecord record = filteredStations.get(i);
                            if (record.name.toUpperCase().contains(filterString)
                                    || record.station.toUpperCase().contains(filterString)
                                    || record.group.toUpperCase().contains(filterString)) {
                                tmpStations.add(record);
                            }
                        }
                        results.count = tmpStations.size();
                        results.values = tmpStations;
                    } else {
                        // With null or empty text, everything the location pass kept stays.
                        tmpStations.addAll(filteredStations);
                    }

                    // Load into search results
                    synchronized (this) {
                        // Final values for every path, replacing the ones set earlier.
                        results.values = tmpStations;
                        results.count = tmpStations.size();
                    }
                    return results;
                }

                // Return the results
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // visibleStations now points at the list built in performFiltering; the
                    // backing list is then cleared and refilled with the same records.
                    visibleStations = (ArrayList<LocationRecord>) results.values;
                    stationAdapter.notifyDataSetChanged();
                    stationAdapter.clear();
                    AppLog.i("Filter", "Starting to publish the results with " + visibleStations.size() + " items");
                    int i = 0;
                    for (i = 0; i < visibleStations.size(); i++) {
                        LocationRecord record = visibleStations.get(i);
                        stationAdapter.add(record);
                    }
                    AppLog.i("Filter", "Finished publishing results");
                    // Invalidating after the refill makes the list view rebuild its rows from the
                    // new data.
                    stationAdapter.notifyDataSetInvalidated();
                }
            }
        }

    }

}
