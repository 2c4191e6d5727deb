package com.cms.utils;

import com.google.android.gms.ads.AdRequest;

/**
 * Helper Class For Ads
 * 
 */
public class AdHelper {

	/**
	 * Get Admob Request
	 * 
	 * @return the ad request with the test devices registered
	 */
	public static AdRequest getAdRequest() {
		// The emulator and the listed device get test ads instead of live ones.
		return new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("06D81BC76C8CE47A347ED9DA1A44D4E8")
				.build();
	}
}
