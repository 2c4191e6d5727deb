/*
 * Sends one blocking JSON POST with Apache HttpClient and reads the whole answer as UTF-8 text.
 */
package com.cms.xml.network;

import com.cms.xml.data.RequestParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Posts a request's JSON body to its url and gives back the answer.
 */
public class ServerRequest {

	private final RequestParams params;

	public ServerRequest(RequestParams params) {
		this.params = params;
	}

	/**
	 * Android rejects network calls on the main thread, so call this from a background thread. The
	 * status code is not looked at, so an error answer comes back as text as well.
	 */
	public String send() throws IOException {
		HttpPost post = new HttpPost(params.getUrl());
		post.setHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(params.getBody(), "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
