/*
 * Starts the process-wide services when the application is created: the analytics trackers, the
 * default image loader and the clock pattern used for times. It keeps itself in a static field, so
 * other code can reach the application and its analytics helpers without a Context. It also holds
 * a few static values that screens share for the life of the process.
 */
package com.cms.xml;

import android.app.Application;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.utils.AnalyticsTrackers;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: analytics, the image loader and the values the screens share.
 */
public class AppController extends Application {

	private static AppController instance;
	private static MediaPlayer mediaPlayer;

	/**
	 * These values are process-wide and not saved, so every new process starts them empty, zero
	 * and false again.
	 */
	public static String bannerAdUnitId = "";
	public static String topBannerAdUnitId = "";
	public static int adsCounter = 0;
	public static boolean showInterstitial = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			AnalyticsTrackers.initialize(this);
		} catch (IllegalStateException alreadyInitialized) {
			// The trackers live as long as the process, which may outlive one application object.
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Read once per process, so widgets updated in a new process follow the setting too.
		DateTimeUtils.timeFormat = PreferenceManager.getDefaultSharedPreferences(this).getString("timeformat", "12")
				.equals("12") ? "hh:mm aa" : "HH:mm";
	}

	/**
	 * Returns null until onCreate has run, because instance is set only there.
	 */
	public static synchronized AppController getInstance() {
		return instance;
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public synchronized Tracker getDefaultTracker() {
		return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
	}

	/**
	 * The screen name stays set on the shared tracker, so later hits sent through it carry that
	 * name as well.
	 */
	public void trackScreenView(String screenName) {
		Tracker tracker = getDefaultTracker();
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void trackEvent(String category, String action, String label) {
		getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
}
