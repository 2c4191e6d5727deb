/*
 * Sends an HTTP POST to a URL with the Apache HttpClient, reads the whole response body as UTF-8
 * text and parses it as a JSON object. Each of the three stages catches its own failure and passes
 * a message to AppLog. A failed connection, read or parse therefore makes the method return null
 * instead of throwing.
 */
package com.cms.xml.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {

	public static JSONObject fetchJson(String urlString) {
		InputStream is = null;
		String result = "";
		JSONObject json = null;
		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlString);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			AppLog.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string

		try {
			// The body is decoded as UTF-8, the encoding of the JSON answers.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line breaks, so each line gets a newline back; JSON parsing
				// ignores that whitespace.
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			AppLog.e("log_tag", "Error converting result " + e.toString());
		}

		// try parse the string to a JSON object
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			AppLog.e("log_tag", "Error parsing data " + e.toString());
			json = null;
		}
		return json;
	}
}
