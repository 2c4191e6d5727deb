/*
 * Reports whether there is an active network connection. Returns false when the
 * ConnectivityManager is unavailable, when there is no active network, or when that network is not
 * connected.
 */
package com.cms.xml.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        }
        return isAvailable;
    }
}
