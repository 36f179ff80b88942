/*
 * Stand-in for the Flurry analytics service (not rebuilt here): each call writes one line to
 * android.util.Log under the tag "FlurryAgent", so a run can read what was logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    static final String TAG = "FlurryAgent";

    public static void setReportLocation(boolean reportLocation) {
        Log.i(TAG, "setReportLocation " + reportLocation);
    }

    public static void setLogEnabled(boolean logEnabled) {
        Log.i(TAG, "setLogEnabled " + logEnabled);
    }

    public static void setUseHttps(boolean useHttps) {
        Log.i(TAG, "setUseHttps " + useHttps);
    }

    /**
     * Only logs the key here; the real agent starts a session that reports events to the Flurry
     * servers.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }
}
