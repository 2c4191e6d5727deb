package com.cms.xml.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.cms.xml.R;
import com.cms.xml.ui.Splashscreen;
import com.cms.xml.utils.AppLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {
	private final String logTag = GcmIntentService.class.getName();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppLog.i(logTag, "onHandleIntent");
		// Failures are caught here so the completeWakefulIntent call below still runs and the wake
		// lock is released.
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent
			// received in the BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);
			// An empty bundle is skipped, but the wake lock is still released.
			if (!extras.isEmpty()) {
				// has effect of unparcelling Bundle
				/**
				 * Filter messages based on message type.
				 **/
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					AppLog.i(logTag, "onHandleIntent::ERROR");
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					AppLog.i(logTag, "onHandleIntent::DELETED");
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					AppLog.i(logTag, "onHandleIntent::MESSAGE");
					AppLog.i(logTag, "Received: " + extras.toString());
					try {
						// The payload is a JSON string in the "message" extra. title, message and
						// send_date are all required, so a missing key throws and no notification
						// is shown.
						JSONObject dataJson = new JSONObject(extras
								.getString("message"));
						title = dataJson.getString("title");
						message = dataJson.getString("message");
						sendDate = dataJson.getString("send_date");
						
						AppLog.i(logTag, "title::" + title + " message::" + message + " sendDate::" + sendDate);

						showNotification(title, message);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					AppLog.i(logTag, "onHandleIntent::MESSAGE ELSE TYPE");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * These hold the values of the last message this service instance handled.
	 */
	String title, message, sendDate;

	/**
	 * Put the message into a notification and post it.
	 */
	public void showNotification(String title, String message) {

		boolean isMarket = false;
		// Market links get empty body text but are still passed whole to Splashscreen as
		// gcm_message.
		if (message.startsWith("market://details?id=")) {
			isMarket = true;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(R.drawable.ic_app_notification)
				.setContentTitle(title)
				.setContentText(isMarket ? "" : message)
				.setDefaults(Notification.DEFAULT_ALL);

		mBuilder.setAutoCancel(true);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(getApplicationContext(),
				Splashscreen.class);
		resultIntent.putExtra("gcm_title", title);
		resultIntent.putExtra("gcm_message", message);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		// The stack builder object will contain an artificial back stack for
		// the started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(getApplicationContext());
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Splashscreen.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// With the fixed request code 1 and FLAG_UPDATE_CURRENT, each new message replaces the
		// extras of the previous pending intent.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id, the app_name resource, makes every message replace the previous notification
		// instead of stacking.
		mNotificationManager.notify(R.string.app_name, mBuilder.build());
	}
}
