/*
 * Gson target for an apps reply: a status string plus an AppGroups under "apps", which starts
 * non-null when that key is missing.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

public class AppsResponse {
	
	@SerializedName("status")
	private String status;

	@SerializedName("apps")
	private AppGroups apps = new AppGroups();
	
	public String getStatus() {
		return status;
	}
	
	public AppGroups getApps() {
		return apps;
	}
	
}
