/*
 * Holds one place's fields as the raw strings given. The constructor derives latitude and
 * longitude from the gps text.
 */
package com.cms.xml.model;

/**
 * One place of the location list: its group, sub-station, name, Kathmandu flag, GPS pair and phone.
 */
public class LocationRecord {
    public String group;
    public String station;
    public String name;
    /**
     * Kept as the given string; nothing here parses it to a boolean.
     */
    public String isKtm;
    public String gps;
    public String phone;
    /**
     * Set by splitGps and never parsed to numbers here.
     */
    public String latitude;
    public String longitude;

    public LocationRecord(String group, String station, String name, String isKtm, String gps, String phone) {
        this.group = group;
        this.station = station;
        this.name = name;
        this.isKtm = isKtm;
        this.gps = gps;
        this.phone = phone;
        // The parts are derived once here, so a later change to gps needs another splitGps
        // call.
        splitGps();
    }

    // Splits the comma separated gps into its first two parts
    public void splitGps() {
        if (gps.contains(",")) {
            // gps must not be null. For "a,b,c" this gives "a" and "b", and anything after the
            // second comma is ignored; "a," gives "a" and "".
            latitude = gps.split(",", -1)[0];
            longitude = gps.split(",", -1)[1];
        } else {
            // Without a comma both become empty strings rather than null, so a single number with
            // no comma yields no coordinates at all.
            latitude = "";
            longitude = "";
        }
    }
}
