package com.miteno.browser.hs;

import android.util.Log;

/** Log of the app's notable events. */
public class EventLog {
    public static void log(String message) {
        // Info level under the tag EventLog. Tests match on the tag and the exact message.
        Log.i("EventLog", message);
    }
}
