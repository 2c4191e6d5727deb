/*
 * Shows a map screen with a pin for each stored location whose gps text contains a comma, centers
 * the camera on the device's last known position or on a target location passed in the launching
 * intent, and shows a reverse-geocoded address for the current position. onCreate reads the intent
 * extras and asks for the map; onMapReady stores the map and runs initMap, which loads records off
 * the main thread and then, on the main thread, adds group pins, centers the camera and subscribes
 * the LocationUpdateListener. The fields points, mode, currentLat/currentLng and lastLocation are
 * shared by initMap, addRoutePoint and the listener, and initMap must create points before either
 * of the others runs. A banner ad is added below the map and is shown only once it loads.
 */
package com.cms.xml.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.data.LocationDao;
import com.cms.xml.model.LocationRecord;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.GeoAddress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapRoutes extends BaseActivity implements OnMapReadyCallback {
    static final String TAG = MapRoutes.class.getName();

    GoogleMap map;
    Context context;
    /**
     * Markers placed by addMarker; the first one carries the group pin, and both addRoutePoint and
     * the listener change behavior once it holds two entries.
     */
    ArrayList<LatLng> points;
    ArrayList<LocationRecord> groups;
    LocationUpdateListener locationListener;
    Location lastLocation;
    TextView noInternetView;
    Toolbar toolbar;
    /**
     * Fallback camera position used when no last known location exists; each location update
     * overwrites it.
     */
    double currentLat = 27.689152, currentLng = 85.335712;
    double targetLat = 0, targetLng = 0;
    /**
     * Read from the "flag" extra: 0 centers on the device position, 1 centers on
     * targetLat/targetLng and marks that point. It stays 0 when the extra is absent, since
     * Bundle.getInt returns 0 then.
     */
    int mode = 0;
    String locationName = "", address = "", group = "";
    /**
     * Indexed by group number minus one, so a group string from "1" to "7" selects a pin; for
     * example group "3" uses index 2.
     */
    int pinIcons[] = {R.drawable.group1_pin, R.drawable.group2_pin, R.drawable.group3_pin, R.drawable.group4_pin, R.drawable.group5_pin, R.drawable.group6_pin, R.drawable.group7_pin};
    float pinAngles[] = {30, 270, 300, 240, 210, 180, 120};
    private LinearLayout adContainer;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_route1);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // Draw behind the system bars with a translucent navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        context = getApplicationContext();

        AppController.getInstance().trackScreenView("Map Routes");
        locationListener = new LocationUpdateListener();
        noInternetView = (TextView) findViewById(R.id.nointernet);

        adContainer = (LinearLayout) findViewById(R.id.linearlayout_adviewcontainer_map);
        // Kept hidden until the ad listener reports a loaded ad, so a failed request leaves no
        // empty space.
        adContainer.setVisibility(View.GONE);

        // The same text view is later reused by the location listener to show the resolved
        // address.
        noInternetView.setVisibility((ScheduleSync.isNetworkConnected(getApplicationContext())) ? View.GONE : View.VISIBLE);
        // An ad setup failure is logged and the screen continues without an ad; adView may then be
        // left null, which is why the lifecycle methods wrap every adView call in try/catch.
        try {
            initViews();
        } catch (Exception e) {
            AppLog.e(TAG, "Error While Loading Ad");
            e.printStackTrace();
        }
        setupToolbar();
        setSubtitleText("Locate Your Group");
        setTitleText("Loadshedding Map");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("flag");
            targetLat = extras.getDouble("latitude");
            targetLng = extras.getDouble("longitude");
            locationName = extras.getString("name");
            address = extras.getString("address");
            group = extras.getString("group");
            // Only a non-empty name switches the toolbar to the location's name and substation.
            if (locationName.length() > 0) {
                setTitleText("Location : " + locationName);
                setSubtitleText("Substation : " + address);
            }
        }
        // The map calls onMapReady when it is ready, which then runs initMap.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_base);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }


    /**
     * Builds the banner ad in code, attaches it to the hidden container and starts loading; the
     * listener reveals the container on success, hides it on failure and records load and click
     * events.
     */
    public void initViews() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
        adView.setAdSize(AdSize.SMART_BANNER);

        adContainer.addView(adView);

        AdRequest adRequest = AdRequestFactory.createAdRequest();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                AppController.getInstance().trackEvent("Map Routes", "Banner Ad Load", "Banner Ad Loaded");
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                AppController.getInstance().trackEvent("Map Routes", "Banner Ad Click", "Clicked on Banner Ad");
            }
        });
    }


    public void initMap() {
        // Database reading runs in doInBackground; everything that touches the map runs in
        // onPostExecute on the main thread, after groups has been filled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LocationDao dao = new LocationDao(getApplicationContext());
                dao.open();
                groups = dao.loadAll();
                dao.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Created here, before any marker or location callback, because addRoutePoint and
                // the listener both read its size.
                points = new ArrayList<LatLng>();
                try {
                    // The early return happens only when both fine and coarse permission are
                    // missing; either one is enough to continue.
                    if (ActivityCompat.checkSelfPermission(MapRoutes.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapRoutes.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Without any location permission the map is left as it is
                        return;
                    }
                    map.setMyLocationEnabled(true);
                    addGroupMarkers();
                    LocationManager locationManager = (LocationManager) getSystemService(context.LOCATION_SERVICE);

                    // Coarse accuracy with enabled providers only; a null provider means none is
                    // usable, so no updates are requested.
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    String provider = locationManager.getBestProvider(criteria, true);
                    if (provider != null) {
                        // A cached fix is passed straight to the listener so the camera and
                        // address update at once instead of waiting for the first live update.
                        lastLocation = locationManager.getLastKnownLocation(provider);
                        if (lastLocation != null) {
                            locationListener.onLocationChanged(lastLocation);
                        } else {
                            currentLat = 27.689152;
                            currentLng = 85.335712;
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLat, currentLng)));
                            map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
                        }
                        // Updates arrive at most every 120000 ms (two minutes) and only after
                        // moving at least 1 meter; onDestroy removes them again.
                        locationManager.requestLocationUpdates(provider, 120000, 1, locationListener);
                    } else {
                        // With no provider, mode 0 falls back to the default position; mode 1
                        // skips it because the block below centers on the target.
                        if (mode == 0) {
                            currentLat = 27.689152;
                            currentLng = 85.335712;
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLat, currentLng)));
                            map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
                        }
                    }
                    // Runs after any listener call above, so in mode 1 the camera ends on the
                    // target and the target becomes the first, group-pinned entry in points.
                    if (mode == 1) {
                        addRoutePoint(new LatLng(targetLat, targetLng));
                        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(targetLat, targetLng)));
                        map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPostExecute(aVoid);
            }
        }.execute();

    }


    /**
     * Keeps at most two points. In mode 0, once two or more exist, the list and map are cleared
     * and the last known location is replayed to recenter. The second check covers other modes: in
     * mode 1 with two points, a third call clears both and the new point becomes the first,
     * group-pinned marker again. map.clear also removes the pins added by addGroupMarkers.
     */
    public void addRoutePoint(LatLng point) {
        if (mode == 0) {
            if (points.size() > 1) {
                points.clear();
                map.clear();
                if (lastLocation != null) {
                    locationListener.onLocationChanged(lastLocation);
                }
            }
        }
        if (points.size() >= 2) {
            points.clear();
            map.clear();
        }
        addMarker(point);
    }

    private void addMarker(LatLng point) {
        points.add(point);

        MarkerOptions options = new MarkerOptions();
        options.position(point);
        // Only the first point gets the group pin, title and address; later points use the default
        // marker. group must parse to 1 through 7 to index pinIcons.
        if (points.size() == 1) {
            options.icon(BitmapDescriptorFactory.fromResource(pinIcons[Integer.parseInt(group) - 1]));
            options.title("(" + group + ") " + locationName);
            options.snippet(address);
        }
        map.addMarker(options).showInfoWindow();
    }

    /**
     * Adds one pin per record whose gps text contains a comma, positioned from the separate
     * latitude and longitude fields. A single MarkerOptions is reused, which works because icon,
     * position, title and snippet are all set again before each addMarker.
     */
    public void addGroupMarkers() {
        MarkerOptions options = new MarkerOptions();
        if (groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).gps.contains(",")) {
                    options.icon(BitmapDescriptorFactory.fromResource(pinIcons[Integer.parseInt(groups.get(i).group) - 1]));
                    options.position(new LatLng(Double.parseDouble(groups.get(i).latitude), Double.parseDouble(groups.get(i).longitude)));
                    options.title("(" + groups.get(i).group + ") " + groups.get(i).name);
                    options.snippet(groups.get(i).station);
                    map.addMarker(options);
                }
            }

            // Registered only when at least one record exists; it then applies to every marker on
            // the map, including those from addMarker, which use the same "(group) name" title
            // format.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Takes the single character after the opening parenthesis of a "(group) name"
                    // title: "(3) Name" gives "3". Only that first digit is kept.
                    Splashscreen.gotoTarget = marker.getTitle().substring(1, 2);
                    new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, MapRoutes.this, "Loading Schedule...").execute();
                }
            });

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        initMap();
    }

    /**
     * Receives both the cached fix replayed from initMap and the live updates requested there.
     */
    private class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Ignored once two points are placed, so later fixes do not move the camera away from
            // them.
            if (points.size() < 2) {
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
                LatLng latLng = new LatLng(currentLat, currentLng);
                // In mode 1 the camera stays on the target, though the current position is still
                // recorded for the address lookup.
                if (mode == 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(targetLat, targetLng)));
                } else if (mode == 0) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
                new AsyncTask<Void, Void, Void>() {
                    // Shadows the activity's address field, so the substation text used in marker
                    // snippets is left untouched.
                    String address = "";

                    @Override
                    protected Void doInBackground(Void... params) {

                        // Logged before the lookup, so this first line always prints an empty
                        // address.
                        AppLog.i(TAG, "Address :" + address);
                        GeoAddress addressResolver = new GeoAddress();
                        // Reads currentLat/currentLng as they are when the background thread runs.
                        addressResolver.updateFromLatLng(currentLat, currentLng);
                        address = addressResolver.formatAddress();
                        // Results under 10 characters are dropped; an empty result leaves the
                        // banner as it was.
                        if (address.length() < 10) {
                            address = "";
                        }
                        AppLog.i(TAG, "Address :" + address);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        try {
                            if (address.length() > 0) {
                                noInternetView.setVisibility(View.VISIBLE);
                                noInternetView.setText(address);
                            }

                        } catch (Exception e) {
                            AppLog.e(TAG, "Error displaying address");
                        }
                        super.onPostExecute(aVoid);
                    }
                }.execute();
                // Zooms right after starting the lookup, without waiting for the address.
                map.animateCamera(CameraUpdateFactory.zoomTo(12));
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.maproute_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Home closes the screen; the place and schedule items each start a ScheduleLoaderTask
        // with a different mode and message.
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.place: {
                new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_LOCATIONS, MapRoutes.this, "Loading Location...").execute();
                break;
            }
            case R.id.schedule: {
                new ScheduleLoaderTask(3, MapRoutes.this, "Loading Schedule..").execute();
                break;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide animation instead of the default transition.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            adView.resume();
        } catch (Exception e) {
            AppLog.e(TAG, "Error While Resuming adView");
        }
    }

    @Override
    protected void onPause() {
        try {
            adView.pause();
        } catch (Exception e) {
            AppLog.e(TAG, "Error While onPause adView");
        }
        super.onPause();
        // Leaving the screen also finishes it, which leads to onDestroy and the removal of
        // location updates.
        finish();
    }

    @Override
    public void onDestroy() {
        try {
            adView.destroy();
        } catch (Exception e) {
            AppLog.e(TAG, "Error While onDestory adView");
        }
        // The location updates asked for in initMap end with the screen.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }
}
