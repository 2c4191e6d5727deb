/*
 * Fetches dashboard content as JSON and, on the UI thread, chooses between a text ad, a banner and
 * the in-house ad. Banner id, image URL and destination are kept in SettingsPrefs: an unchanged id
 * reuses the stored values, and a failed fetch shows the last stored banner. A missing required
 * key throws JSONException, which abandons the remaining steps without a listener call.
 */
package com.cms.xml.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.JsonFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardTask extends AsyncTask<Void, Void, JSONObject> {

	private static final String TAG = DashboardTask.class.getName();
	private DashboardListener listener;
	private Context context;
	
	public interface DashboardListener {
		public void showHouseAd();
		public void showTextAd(String text, String destUrl);
		public void showBannerAd(String url, String destUrl);
	}

	public DashboardTask(Context context, DashboardListener listener){
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		AppLog.i(TAG, "doInBackGround");
		JSONObject response = null;

		String url = "http://api.vendor.example/dashboard_content/";
		try {
			response = JsonFetcher.fetchJson(url);
		} catch (Exception e) {
			e.printStackTrace();
		}    	
		return response;
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		super.onPostExecute(response);
		if(response!= null ){
			AppLog.i(TAG, "onPostExecute::response:" + response.toString());

			try {
				// Required; if absent, nothing further is processed.
				boolean isDashboardMessageEnabled = response.getBoolean("is_enabled");
				AppLog.i(TAG, "isDashboardMessageEnabled::" + isDashboardMessageEnabled);

				if(isDashboardMessageEnabled){
					String displayText = response.getString("display_text");
					String destUrl = response.getString("dest_url");

					// The text ad is shown only when both strings are non-empty and a listener is
					// set.
					if(!TextUtils.isEmpty(displayText) && !TextUtils.isEmpty(destUrl) && listener != null)
						listener.showTextAd(displayText, destUrl);


				}
				// Read even when the text message is disabled, so its absence also stops
				// processing.
				boolean isBannerImageEnabled = response.getBoolean("IsImageEnabled");
				AppLog.i(TAG, "isBannerImageEnabled::" + isBannerImageEnabled);
				
				SettingsPrefs.setBannerEnabled(context, isBannerImageEnabled);
				
				if(isBannerImageEnabled){
					
					
						// ImageId arrives as a string; a non-numeric value throws
						// NumberFormatException, which neither catch clause below handles.
						int newBannerId = Integer.parseInt(response.getString("ImageId"));
						// For example, stored id 7 and new id 8 drops the old cached image and
						// stores the new URLs; new id 7 just shows the stored banner.
						if(newBannerId != SettingsPrefs.getLastBanner(context)){
							AppLog.i(TAG, "Time to load new banner");
							AppUtils.removeCachedImage(SettingsPrefs.getBannerUrl(context));
							String imgUrl = response.getString("ImageURL");
							String destBannerUrl = response.getString("DestinationURL");
							
							SettingsPrefs.setLastBanner(context, newBannerId);
							SettingsPrefs.setBannerUrl(context, imgUrl);
							SettingsPrefs.setBannerDestUrl(context, destBannerUrl);
							
							if(listener != null){
								listener.showBannerAd(imgUrl, destBannerUrl);
							}
						}else{
							AppLog.i(TAG, "Just load old banner");
							if(listener != null){
								listener.showBannerAd(SettingsPrefs.getBannerUrl(context), SettingsPrefs.getBannerDestUrl(context));
							}						
						}
				}
				if(isBannerImageEnabled || isDashboardMessageEnabled){
					AppUtils.removeCachedImage(response.getString("ImageURL"));
					AppUtils.removeCachedImage(SettingsPrefs.getBannerUrl(context));
				}else{
					// Resetting the id to 0 makes any later nonzero banner id count as new.
					SettingsPrefs.setLastBanner(context, 0);
					SettingsPrefs.setBannerUrl(context, "");
					SettingsPrefs.setBannerDestUrl(context, "");
					if(listener != null){
						AppLog.d("Showing in house Ads");
						listener.showHouseAd();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}   
		}else{
			//In case of unable to fetch just load previous banner image
			if(listener != null){
				// The stored values may be empty strings if an earlier response disabled both ads.
				listener.showBannerAd(SettingsPrefs.getBannerUrl(context), SettingsPrefs.getBannerDestUrl(context));
			}						
		}
	}
}
