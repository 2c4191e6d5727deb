/*
 * Reverse-geocodes a latitude and longitude through the Google geocoding web service with a
 * blocking request, and keeps the address parts in fields. formatAddress then joins those fields
 * into one display string. updateFromLatLng clears every field first and then fills them from the
 * address components of the first result.
 */
package com.cms.xml.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoAddress{

    private String street = "";
    private String subLocality = "";
    private String city = "";
    private String state = "";
    private String country = "";
    private String county = "";
    private String postalCode = "";

    public void updateFromLatLng(double lati, double longi) {
        // Clearing first means a failed lookup leaves every field empty instead of keeping parts
        // from the previous location.
        street = "";
        subLocality = "";
        city = "";
        state = "";
        country = "";
        county = "";
        postalCode = "";

        String geoCoderURL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + lati + "," + longi + "&sensor=true";
        try {
            JSONObject geoJson = JsonFetcher.fetchJson(geoCoderURL);
            // Only status OK is read. Any other status leaves the fields empty. A null response
            // from JsonFetcher, a missing key or an empty results array throws and ends in the
            // catch block, also with empty fields.
            String status = geoJson.getString("status");
            if (status.equalsIgnoreCase("OK")) {
                JSONArray results = geoJson.getJSONArray("results");
                JSONObject result = results.getJSONObject(0);
                JSONArray components = result.getJSONArray("address_components");

                for (int i = 0; i < components.length(); i++) {
                    JSONObject component = components.getJSONObject(i);
                    String longName = component.getString("long_name");
                    // Each component is classified by the first entry of its types array only.
                    String typeName = component.getJSONArray("types").getString(0);

                    if (!TextUtils.isEmpty(longName) || !longName.equals(null) || longName.length() > 0 || longName != "") {
                        // street is built from two components: street_number sets the number and a
                        // space, and route is appended to it. Example: 12 then Main St gives 12
                        // Main St. This depends on street_number coming before route.
                        if (typeName.equalsIgnoreCase("street_number")) {
                            street = longName + " ";
                        } else if (typeName.equalsIgnoreCase("route")) {
                            street = street + longName;
                        } else if (typeName.equalsIgnoreCase("sublocality")) {
                            subLocality = longName;
                        } else if (typeName.equalsIgnoreCase("locality")) {
                            city = longName;
                        } else if (typeName.equalsIgnoreCase("administrative_area_level_2")) {
                            county = longName;
                        } else if (typeName.equalsIgnoreCase("administrative_area_level_1")) {
                            state = longName;
                        } else if (typeName.equalsIgnoreCase("country")) {
                            country = longName;
                        } else if (typeName.equalsIgnoreCase("postal_code")) {
                            postalCode = longName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String formatAddress() {
        // Empty parts still get their separators. county is stored but is not part of this string.
        return street + ", " + subLocality + "," + city + ",\n" + state + "," + country + ", " + postalCode;
    }
}
