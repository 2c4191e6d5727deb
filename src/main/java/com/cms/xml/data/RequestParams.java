package com.cms.xml.data;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Holds the url, the name/value params and the raw body for one request.
 */
public class RequestParams {
	
	private String url;
	private List<NameValuePair> params;
	private String body;
	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the params
	 */
	public List<NameValuePair> getParams() {
		return params;
	}
	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}
	/**
	 * @param body the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}
}
