/*
 * Fetches an ad configuration as JSON in the background and, on the UI thread, reads display_ad
 * and ad_unit_id. The listener hears onAdUnitReady only when display_ad is true and a non-empty
 * unit id is present. onAdFinished is always called last, even after a failed fetch or bad JSON.
 */
package com.cms.xml.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.JsonFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTask extends AsyncTask<Void, Void, JSONObject> {

	private static final String TAG = AdTask.class.getName();
	private AdListener2 listener;
	/**
	 * Stays false when the response lacks display_ad, so no ad unit is offered.
	 */
	private boolean displayAd=false;
	private String adUnitId="";
	
	public interface AdListener2 {
		public void onAdUnitReady(String adUnitId);
		public void onAdFinished();
	}

	public AdTask(AdListener2 listener){
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		AppLog.i(TAG, "doInBackGround");
		JSONObject response = null;

		String url = "http://ads.partner.example/googlead/default.aspx?at=IN&ost=nls-android";
		try {
			// Any fetch failure leaves response null, which skips straight to onAdFinished.
			response = JsonFetcher.fetchJson(url);
		} catch (Exception e) {
			e.printStackTrace();
		}    	
		return response;
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		super.onPostExecute(response);
		AppLog.i(TAG, "onPostExecute");
		if(response!= null ){
			AppLog.i(TAG, "onPostExecute response NOT NUll");

			try {
				if(response.has("display_ad")){
					displayAd = response.getBoolean("display_ad");
				}

				if(displayAd){
					if(response.has("ad_unit_id")){
						adUnitId = response.getString("ad_unit_id");
						if (listener != null && !TextUtils.isEmpty(adUnitId)) {
							listener.onAdUnitReady(adUnitId);
						}
					}
				}
				else{
					AppLog.i(TAG, "display ad false");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}   
		}
		//on task finished
		if (listener != null) {
			listener.onAdFinished();
		}
	}
}
