/*
 * Registers with GCM in the background, then posts a JSON body with the registration id, app
 * version code and Google email to the server. On the UI thread the id is stored through
 * ScheduleSync only when the reply has a status of SUCCESS, compared case-insensitively. A failure
 * at any step yields an empty or non-JSON reply, which fails to parse, so nothing is stored.
 */
package com.cms.xml.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cms.xml.data.RequestParams;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrationTask extends AsyncTask<Void, Void, String> {

	private final String TAG = GcmRegistrationTask.class.getName();
	private Context context;
	GoogleCloudMessaging gcm;
	String regId;
	private RequestParams serverClient;

	public GcmRegistrationTask(Context context) {
		if (gcm == null) {
			// The field is still null during construction, so an instance is always obtained here.
			gcm = GoogleCloudMessaging.getInstance(context);
		}

		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		serverClient = new RequestParams();
		String serverRespose = "";
		try {
			// This blocks on the network; an IOException skips to the outer catch and the method
			// returns an empty string.
			regId = gcm.register("YOUR_GCM_SENDER_ID");
			AppLog.i(TAG, "regIdFromServer::" + regId);

			JSONObject regIdFromServer = null;
			try {
				regIdFromServer = new JSONObject();
				regIdFromServer.put("regid", regId);
				AppLog.i(TAG, "regid:::" + regId);
				regIdFromServer.put("appversion",
						ScheduleSync.getAppVersionCode(context));
				regIdFromServer.put("email",
						ScheduleSync.getGoogleEmail(context));

				AppLog.i(TAG,
						"appversion"
								+ ScheduleSync.getAppVersionCode(context));
				AppLog.i(TAG, "email" + ScheduleSync.getGoogleEmail(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (regIdFromServer != null) {
				serverClient.setUrl("https://nls.vendor.example/gcm/api/customer");
				serverClient.setBody(regIdFromServer.toString());
			}
			ServerRequest serverRequest = new ServerRequest(
					serverClient);

			try {
				// Any failure sending returns an empty string, which onPostExecute cannot parse.
				serverRespose = serverRequest.send();

			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

			AppLog.d("doInBackGround ServerRespose obtained::" + serverRespose);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return serverRespose;
	}

	@Override
	protected void onPostExecute(String serverResponse) {

		AppLog.e(TAG, "onPostExecute() result:" + serverResponse);
		super.onPostExecute(serverResponse);

		try {
			// AsyncTask makes regId, set in doInBackground, visible here.
			JSONObject serverObj = new JSONObject(serverResponse);
			if (serverObj.has("status")) {
				if (serverObj.getString("status")
						.equalsIgnoreCase("SUCCESS")) {
					// Stored only when the id is non-empty.
					if (!TextUtils.isEmpty(regId))
						ScheduleSync.storeRegistrationId(context, regId);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
