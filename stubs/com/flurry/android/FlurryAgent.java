// Stand-in for the Flurry analytics service (not served): no session is ever started, and the
// events are logged locally.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static boolean isSessionActive() {
        return false;
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i("FlurryAgent", params == null ? event : event + " " + params);
    }
}
