/*
 * Reads the system display metrics for screen width and dp conversion. For example, 8 dp at
 * density 2.5 rounds to 20 px.
 */
package com.miteno.browser.hs.hometab;

import android.content.res.Resources;

public class DisplayUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
