/*
 * Performs a GET with JSON headers in the background and reads the body into one string. It reads
 * the input stream for 200 or 201 and the error stream otherwise. On the UI thread the saved
 * responseCode decides between onComplete and onFailure with the text. A successful body is read
 * but never handed to the callback.
 */
package com.cms.xml.network;

import android.os.AsyncTask;

import com.cms.xml.listener.StatusListener;
import com.cms.xml.utils.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JsonFetchTask extends AsyncTask<String, Void, String> {

	private static final String TAG = JsonFetchTask.class.getSimpleName();

	/**
	 * Stays 0 if the connection fails before a response, so onPostExecute takes the failure path
	 * with the "Error: " message.
	 */
	private int responseCode;
	private StatusListener callback;

	public JsonFetchTask(StatusListener callback) {
		this.callback = callback;
	}


	@Override
	protected String doInBackground(String... uri) {

		// Only the first argument is used.
		String urlToConnect = uri[0];
		String result = "";

		AppLog.i(TAG, "URL to connect: " + urlToConnect);

		try {
			URL url = new URL(urlToConnect);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			
			urlConnection.connect();
			
			responseCode = urlConnection.getResponseCode();

			InputStream inputStream;
			StringBuilder response;
			BufferedReader reader;

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK
					|| urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
				inputStream = urlConnection.getInputStream();
				response = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				// readLine drops line breaks, so multi-line bodies are joined with no separators.
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}

				result = response.toString();

			} else {
				inputStream = urlConnection.getErrorStream();
				response = new StringBuilder();
				String line;
				// The error stream can be null when there is no body, leaving the result empty.
				if (inputStream != null) {
					reader = new BufferedReader(new InputStreamReader(inputStream));
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
				}

				result = response.toString();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = "Error: " + e.getLocalizedMessage();
		} catch (IOException e) {
			e.printStackTrace();
			result = "Error: " + e.getLocalizedMessage();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
			// callback must be non-null, since both branches call it without a check.
			callback.onComplete();
		} else {
			callback.onFailure(result);
		}
	}

}
