/*
 * Status and message fields shared by JSON replies; MovieResponse and ProductListResponse extend
 * it to add their own payloads.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
	
	@SerializedName("status")
	protected String status;
	
	@SerializedName("message")
	protected String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
	
}
