/*
 * Plain record of one location row; gps "27.7,85.3" is split into latitude "27.7" and longitude
 * "85.3".
 */
package com.cms.xml;

public class Location {
	public String groupID, station, name, isKTM, gps, phone, latitude, longitude;

	public Location(String groupID, String station, String name, String isKTM, String gps, String phone) {
		this.groupID = groupID;
		this.station = station;
		this.name = name;
		this.isKTM = isKTM;
		this.gps = gps;
		this.phone = phone;
		setLatAndLong();
	}
	
	public void setLatAndLong() {
		// gps must be non-null; without a comma both coordinates are empty strings.
		if(gps.contains(",")){
			this.latitude=gps.split(",")[0];
			this.longitude=gps.split(",")[1];	
		}
		else {
			this.latitude="";
			this.longitude="";	
		}
	}
}
