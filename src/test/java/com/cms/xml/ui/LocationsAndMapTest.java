/*
 * Drives the location list and the map screen through Robolectric, and checks that a tap on either
 * screen sends its group on to MainActivityV2. The chosen group is read back from the static
 * Splashscreen.gotoTarget. Every test clears that field before AppStartTest.launch, so a value
 * left by an earlier test cannot satisfy the equality checks. The map test builds its activity
 * through openMap, which grants fine location and fixes a last known GPS position before setup. It
 * then reaches the GoogleMap through googleMap, checks pins, camera and address text, and finally
 * confirms that destroying the screen leaves no location listener behind.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.model.LocationRecord;
import com.cms.xml.testing.StandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationsAndMapTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Splashscreen.gotoTarget = "";
        AppStartTest.launch();
    }

    @Test
    public void theListFiltersByTextAndPlaceAndARowOpensItsGroup() throws Exception {
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        final ListView rows = list.findViewById(android.R.id.list);
        // With no filter all fourteen records are listed; the later counts are awaited with
        // waitFor rather than asserted at once, because the filtered result is not in place as
        // soon as setText returns.
        assertEquals(14, rows.getAdapter().getCount());

        ((EditText) list.findViewById(R.id.edit_search)).setText("traffic");
        // The text filter alone narrows the list to the 2 records that match "traffic".
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 2);
        ((Spinner) list.findViewById(R.id.spinner_station)).setSelection(2);
        ((EditText) list.findViewById(R.id.edit_search)).setText("");
        // With the spinner on entry 2 and the text cleared, 4 rows remain, so the station filter
        // holds on its own and an empty text matches every row of that station.
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 4);
        ((EditText) list.findViewById(R.id.edit_search)).setText("6");
        // Adding "6" on top of the station filter leaves a single row, the Biratnagar record,
        // which the tap below uses.
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        LocationRecord biratnagar = (LocationRecord) rows.getAdapter().getItem(0);
        assertEquals("Biratnagar", biratnagar.station);

        // The row view comes fresh from getView because the list is never laid out in this test,
        // so it has no child views to click.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        StandIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

        // The group travels through the static gotoTarget rather than an intent extra, so that
        // field is where the tap's choice is read.
        assertEquals("6", Splashscreen.gotoTarget);
        assertEquals(MainActivityV2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Kept so the same map activity can be paused, stopped and destroyed at the end of the test
     * before its location listeners are checked.
     */
    private org.robolectric.android.controller.ActivityController<MapRoutes> mapScreen;

    /**
     * Permission and the last known fix are set before setup so the screen finds both as it
     * starts; settle(0) then lets the work it queued during start run before the activity is
     * returned.
     */
    private MapRoutes openMap(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(27.6916);
        here.setLongitude(85.3421);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        mapScreen = Robolectric.buildActivity(MapRoutes.class, intent).setup();
        StandIn.settle(0);
        return mapScreen.get();
    }

    /**
     * getMapAsync reports through a callback, so the one-element array carries the map out of the
     * lambda; it is read straight away and is null if the callback has not yet run.
     */
    private static GoogleMap googleMap(MapRoutes map) throws Exception {
        final GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        return ready[0];
    }

    @Test
    public void theMapPinsEveryPlaceCentresOnTheGivenOneAndOpensAGroup() throws Exception {
        // The extras ask the map to centre on Lakeside and to add a pin for it, tagged with group
        // "5".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapRoutes.class)
                .putExtra("flag", 1).putExtra("latitude", 28.2096).putExtra("longitude", 83.9590)
                .putExtra("name", "Lakeside").putExtra("address", "Pokhara").putExtra("group", "5");
        final MapRoutes map = openMap(intent);
        GoogleMap googleMap = googleMap(map);
        StandIn.waitFor(() -> googleMap.getMarkers().size() >= 14);

        List<Marker> pins = googleMap.getMarkers();
        // Thirteen place pins plus one for the place passed in the intent; that extra pin is added
        // last, so it is the final element of the list.
        assertEquals(13 + 1, pins.size());
        assertEquals(28.2096, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(83.9590, googleMap.getCameraPosition().target.longitude, 1e-6);
        Marker pokhara = pins.get(pins.size() - 1);
        // The title puts the group in brackets before the name, so group "5" with "Lakeside" gives
        // "(5) Lakeside", and the pin icon is chosen by the same group.
        assertEquals("(5) Lakeside", pokhara.getTitle());
        assertEquals(R.drawable.group5_pin, pokhara.getIconResource());
        assertTrue(pokhara.isInfoWindowShown());
        // The view with id nointernet shows the address found for the fix set in openMap (27.6916,
        // 85.3421), not the intent's "Pokhara".
        final TextView address = map.findViewById(R.id.nointernet);
        StandIn.waitFor(() -> address.getText().toString().startsWith("Madan Bhandari Path"));
        assertEquals("Madan Bhandari Path, नयाँ बानेश्वर,Kathmandu,\nBagmati,Nepal, 44600", address.getText().toString());

        Marker thamel = null;
        // Keeps the last pin titled "(2) Thamel"; if no pin matches, thamel stays null.
        for (Marker pin : pins) {
            if ("(2) Thamel".equals(pin.getTitle())) {
                thamel = pin;
            }
        }
        // A click on the info window, not on the marker itself, is what opens the group.
        googleMap.clickInfoWindow(thamel);
        StandIn.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);

        assertEquals("2", Splashscreen.gotoTarget);
        assertEquals(MainActivityV2.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // Destroying the screen must remove every location update request it registered.
        mapScreen.pause().stop().destroy();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
    }
}
