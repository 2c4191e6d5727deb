/*
 * Holds shared ad unit ID fields and builds Google Mobile Ads requests that register one fixed
 * test device.
 */
package com.cms.xml.utils;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    public static String bannerAdUnitId = "";
    public static String interstitialAdUnitId = "";
    public static String nativeAdUnitId = "";

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
    }
}
