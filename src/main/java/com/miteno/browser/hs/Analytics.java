/*
 * Passes named events with string parameters to Flurry analytics.
 */
package com.miteno.browser.hs;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class Analytics {
    public static void logEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }
}
