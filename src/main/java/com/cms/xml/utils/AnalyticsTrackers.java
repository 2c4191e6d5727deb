/*
 * Keeps one process-wide holder of Google Analytics trackers. initialize creates it once from a
 * context, getInstance returns it, and getTracker builds each target's tracker on first request
 * and caches it for later calls. The holder keeps only the application context of the context
 * passed in.
 */
package com.cms.xml.utils;

import android.content.Context;

import com.cms.xml.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to track Google analytics
 */
public final class AnalyticsTrackers {

    private static AnalyticsTrackers instance;

    /**
     * Must be called exactly once, and a second call throws. If construction fails the error is
     * only printed, so instance stays null and getInstance then throws.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        try {
            instance = new AnalyticsTrackers(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    /**
     * One tracker per target, filled lazily and read and written only inside the synchronized
     * getTracker.
     */
    private final Map<AnalyticsTarget, Tracker> trackers = new HashMap<AnalyticsTarget, Tracker>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        appContext = context.getApplicationContext();
    }

    public enum AnalyticsTarget {
        APP,
    }

    /**
     * Synchronized so two threads asking for the same target cannot both create a tracker. APP is
     * built from the R.xml.app_tracker configuration, and a target with no case here throws
     * IllegalArgumentException.
     */
    public synchronized Tracker getTracker(AnalyticsTarget target) {
        if (!trackers.containsKey(target)) {

            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    break;

                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
